/*
 * Holds the text for iOS privacy usage descriptions, one nullable string per permission, each read
 * and written through a plain getter and setter. Field names match the Info.plist
 * usage-description keys letter for letter and carry no annotation, so a serializer that keys by
 * field name emits exactly those keys. Fields left unset stay null rather than empty, so a
 * consumer can tell a missing description from an empty one.
 */
package com.prirovio.core.mobile.model.ios;

public class PrivacyDescription {
    /**
     * These sixteen fields are declared together; five more, NFCReaderUsageDescription through
     * NSFaceIDUsageDescription, are declared below, each after its own accessors, so the full set
     * is twenty-one fields spread through the class.
     */
    private String NSPhotoLibraryUsageDescription;
    private String NSPhotoLibraryAddUsageDescription;
    private String NSCameraUsageDescription;
    private String NSMicrophoneUsageDescription;
    private String NSLocationWhenInUseUsageDescription;
    private String NSLocationAlwaysUsageDescription;
    /**
     * NSLocationAlwaysUsageDescription, NSLocationWhenInUseUsageDescription and
     * NSLocationAlwaysAndWhenInUseUsageDescription are three separate fields; the class fills none
     * from another, so each must be set on its own.
     */
    private String NSLocationAlwaysAndWhenInUseUsageDescription;
    private String NSCalendarsUsageDescription;
    private String NSContactsUsageDescription;
    private String NSBluetoothPeripheralUsageDescription;
    private String NSSpeechRecognitionUsageDescription;
    private String NSRemindersUsageDescription;
    private String NSMotionUsageDescription;
    /**
     * NSHealthUpdateUsageDescription and NSHealthShareUsageDescription are distinct, and
     * NSHealthClinicalHealthRecordsShareUsageDescription below is a third health field with its
     * own accessors.
     */
    private String NSHealthUpdateUsageDescription;
    private String NSHealthShareUsageDescription;
    /**
     * No field here has an initializer, so a new PrivacyDescription, such as the one AppleProfile
     * creates, has every field null.
     */
    private String NSAppleMusicUsageDescription;


    /**
     * NFCReaderUsageDescription is the one name without the NS prefix; it is spelled as the
     * Info.plist key itself, so adding NS here would change the emitted key.
     */
    public String getNFCReaderUsageDescription() {
        return NFCReaderUsageDescription;
    }

    /**
     * Each setter parameter shares its field's name, so the this. prefix is what makes the
     * assignment reach the field; without it the parameter would be assigned to itself and the
     * field would stay null.
     */
    public void setNFCReaderUsageDescription(String NFCReaderUsageDescription) {
        this.NFCReaderUsageDescription = NFCReaderUsageDescription;
    }

    private String NFCReaderUsageDescription;

    /**
     * If these getters are read through java.beans introspection, a name whose first two letters
     * are capitals keeps its case: getNSHealthClinicalHealthRecordsShareUsageDescription gives the
     * property NSHealthClinicalHealthRecordsShareUsageDescription, not a lower-cased form, so
     * bean-based and field-based mapping agree on the key.
     */
    public String getNSHealthClinicalHealthRecordsShareUsageDescription() {
        return NSHealthClinicalHealthRecordsShareUsageDescription;
    }

    public void setNSHealthClinicalHealthRecordsShareUsageDescription(String NSHealthClinicalHealthRecordsShareUsageDescription) {
        this.NSHealthClinicalHealthRecordsShareUsageDescription = NSHealthClinicalHealthRecordsShareUsageDescription;
    }

    private String NSHealthClinicalHealthRecordsShareUsageDescription;

    public String getNSHomeKitUsageDescription() {
        return NSHomeKitUsageDescription;
    }

    public void setNSHomeKitUsageDescription(String NSHomeKitUsageDescription) {
        this.NSHomeKitUsageDescription = NSHomeKitUsageDescription;
    }

    private String NSHomeKitUsageDescription;

    public String getNSSiriUsageDescription() {
        return NSSiriUsageDescription;
    }

    public void setNSSiriUsageDescription(String NSSiriUsageDescription) {
        this.NSSiriUsageDescription = NSSiriUsageDescription;
    }

    private String NSSiriUsageDescription;

    public String getNSFaceIDUsageDescription() {
        return NSFaceIDUsageDescription;
    }

    public void setNSFaceIDUsageDescription(String NSFaceIDUsageDescription) {
        this.NSFaceIDUsageDescription = NSFaceIDUsageDescription;
    }

    private String NSFaceIDUsageDescription;

    /**
     * The accessors for the sixteen upper fields start here and run in their declaration order,
     * from NSPhotoLibraryUsageDescription to NSAppleMusicUsageDescription.
     */
    public String getNSPhotoLibraryUsageDescription() {
        return NSPhotoLibraryUsageDescription;
    }

    public void setNSPhotoLibraryUsageDescription(String NSPhotoLibraryUsageDescription) {
        this.NSPhotoLibraryUsageDescription = NSPhotoLibraryUsageDescription;
    }

    public String getNSPhotoLibraryAddUsageDescription() {
        return NSPhotoLibraryAddUsageDescription;
    }

    public void setNSPhotoLibraryAddUsageDescription(String NSPhotoLibraryAddUsageDescription) {
        this.NSPhotoLibraryAddUsageDescription = NSPhotoLibraryAddUsageDescription;
    }

    public String getNSCameraUsageDescription() {
        return NSCameraUsageDescription;
    }

    public void setNSCameraUsageDescription(String NSCameraUsageDescription) {
        this.NSCameraUsageDescription = NSCameraUsageDescription;
    }

    public String getNSMicrophoneUsageDescription() {
        return NSMicrophoneUsageDescription;
    }

    public void setNSMicrophoneUsageDescription(String NSMicrophoneUsageDescription) {
        this.NSMicrophoneUsageDescription = NSMicrophoneUsageDescription;
    }

    public String getNSLocationWhenInUseUsageDescription() {
        return NSLocationWhenInUseUsageDescription;
    }

    public void setNSLocationWhenInUseUsageDescription(String NSLocationWhenInUseUsageDescription) {
        this.NSLocationWhenInUseUsageDescription = NSLocationWhenInUseUsageDescription;
    }

    public String getNSLocationAlwaysUsageDescription() {
        return NSLocationAlwaysUsageDescription;
    }

    public void setNSLocationAlwaysUsageDescription(String NSLocationAlwaysUsageDescription) {
        this.NSLocationAlwaysUsageDescription = NSLocationAlwaysUsageDescription;
    }

    public String getNSLocationAlwaysAndWhenInUseUsageDescription() {
        return NSLocationAlwaysAndWhenInUseUsageDescription;
    }

    public void setNSLocationAlwaysAndWhenInUseUsageDescription(String NSLocationAlwaysAndWhenInUseUsageDescription) {
        this.NSLocationAlwaysAndWhenInUseUsageDescription = NSLocationAlwaysAndWhenInUseUsageDescription;
    }

    public String getNSCalendarsUsageDescription() {
        return NSCalendarsUsageDescription;
    }

    public void setNSCalendarsUsageDescription(String NSCalendarsUsageDescription) {
        this.NSCalendarsUsageDescription = NSCalendarsUsageDescription;
    }

    public String getNSContactsUsageDescription() {
        return NSContactsUsageDescription;
    }

    public void setNSContactsUsageDescription(String NSContactsUsageDescription) {
        this.NSContactsUsageDescription = NSContactsUsageDescription;
    }

    /**
     * Setters store the value unchanged, with no trimming or null check; passing an empty string
     * stores an empty description, distinct from the null default.
     */
    public String getNSBluetoothPeripheralUsageDescription() {
        return NSBluetoothPeripheralUsageDescription;
    }

    public void setNSBluetoothPeripheralUsageDescription(String NSBluetoothPeripheralUsageDescription) {
        this.NSBluetoothPeripheralUsageDescription = NSBluetoothPeripheralUsageDescription;
    }

    public String getNSSpeechRecognitionUsageDescription() {
        return NSSpeechRecognitionUsageDescription;
    }

    public void setNSSpeechRecognitionUsageDescription(String NSSpeechRecognitionUsageDescription) {
        this.NSSpeechRecognitionUsageDescription = NSSpeechRecognitionUsageDescription;
    }

    public String getNSRemindersUsageDescription() {
        return NSRemindersUsageDescription;
    }

    public void setNSRemindersUsageDescription(String NSRemindersUsageDescription) {
        this.NSRemindersUsageDescription = NSRemindersUsageDescription;
    }

    public String getNSMotionUsageDescription() {
        return NSMotionUsageDescription;
    }

    public void setNSMotionUsageDescription(String NSMotionUsageDescription) {
        this.NSMotionUsageDescription = NSMotionUsageDescription;
    }

    public String getNSHealthUpdateUsageDescription() {
        return NSHealthUpdateUsageDescription;
    }

    public void setNSHealthUpdateUsageDescription(String NSHealthUpdateUsageDescription) {
        this.NSHealthUpdateUsageDescription = NSHealthUpdateUsageDescription;
    }

    public String getNSHealthShareUsageDescription() {
        return NSHealthShareUsageDescription;
    }

    public void setNSHealthShareUsageDescription(String NSHealthShareUsageDescription) {
        this.NSHealthShareUsageDescription = NSHealthShareUsageDescription;
    }

    public String getNSAppleMusicUsageDescription() {
        return NSAppleMusicUsageDescription;
    }

    /**
     * NSAppleMusicUsageDescription closes the class; a new permission needs a field, getter and
     * setter spelled exactly like its key, as the others are.
     */
    public void setNSAppleMusicUsageDescription(String NSAppleMusicUsageDescription) {
        this.NSAppleMusicUsageDescription = NSAppleMusicUsageDescription;
    }
}
