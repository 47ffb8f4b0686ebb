/*
 * JNA binding to a native property-list library: each abstract method is bound by name to a C
 * function of the library that LibraryFinder loads into INSTANCE, and nodes travel as raw
 * Pointers. Callers build nodes with the plist_new_* constructors, link them with the array and
 * dict setters, read them through getters that fill out-parameters, and convert whole trees with
 * plist_to_xml, plist_to_bin, plist_from_xml and plist_from_bin. pplist_t wraps a
 * PointerByReference that receives a root node and reads its type, string or unsigned value
 * through INSTANCE. Native strings and buffers returned through out-parameters live outside the
 * Java heap, so callers release them with Native.free or plist_free.
 */
package com.prirovio.launcher.core.iphone.jna.cf;

import com.prirovio.launcher.core.iphone.jna.LibraryFinder;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;

public interface LinPropertyList extends Library {
    /**
     * Shared proxy created once when the interface is initialized; pplist_t and the device classes
     * make every native call through it.
     */
    LinPropertyList INSTANCE = LibraryFinder.getLPLLib();

    /**** PList Constructors ****/
    Pointer plist_new_dict();

    Pointer plist_new_array();

    Pointer plist_new_string(String val);

    /**
     * The boolean travels as a single byte, just as the boolean getter fills a ByteBuffer.
     */
    Pointer plist_new_bool(byte val);

    Pointer plist_new_uint(long val);

    Pointer plist_new_real(double val);

    /**
     * length is the number of bytes taken from val, so it should not exceed val.length.
     */
    Pointer plist_new_data(byte[] val, long length);

    /**
     * A date is a pair of whole seconds and microseconds.
     */
    Pointer plist_new_date(int sec, int usec);

    /**** PList Destructor ****/
    void plist_free(Pointer node);

    /**** PList Duplicate ****/
    Pointer plist_copy(Pointer node);

    /**** Array functions ****/
    int plist_array_get_size(Pointer node);

    /**
     * n is the index of the item within the array node.
     */
    Pointer plist_array_get_item(Pointer node, int n);

    /* helper function for plist_array_iter */
    int plist_array_get_item_index(Pointer node);

    void plist_array_set_item(Pointer node, Pointer item,
                              int n);

    void plist_array_append_item(Pointer node,
                                 Pointer item);

    void plist_array_insert_item(Pointer node,
                                 Pointer item, int n);

    void plist_array_remove_item(Pointer node, int n);

    /**** Dict functions ****/
    int plist_dict_get_size(Pointer node);

    /**
     * Dict iteration starts here: the iterator handle written into iter is then passed to
     * plist_dict_next_item on each step.
     */
    void plist_dict_new_iter(Pointer node,
                             PointerByReference iter);

    /**
     * Each call writes the next key and value into the two references.
     */
    void plist_dict_next_item(Pointer node, Pointer iter,
                              PointerByReference key,
                              PointerByReference val);

    void plist_dict_get_item_key(Pointer node, PointerByReference key);

    Pointer plist_dict_get_item(Pointer node, String key);

    void plist_dict_set_item(Pointer node, String key,
                             Pointer item);

    void plist_dict_insert_item(Pointer node, String key,
                                Pointer item);

    void plist_dict_remove_item(Pointer node, String key);

    /**** Node type-specific getters ****/
    Pointer plist_get_parent(Pointer node);

    int plist_get_node_type(Pointer node);

    void plist_get_key_val(Pointer node, PointerByReference val);

    void plist_get_string_val(Pointer node, PointerByReference val);

    /**
     * With a Buffer argument JNA hands the native side the buffer's backing array, so the value
     * written there is read back with get() from position zero.
     */
    void plist_get_bool_val(Pointer node, ByteBuffer val);

    /**
     * The deprecated ByReference overloads and the Buffer overloads bind to the same C function;
     * JNA picks the argument conversion from the Java parameter types.
     */
    @Deprecated
    void plist_get_uint_val(Pointer node, LongByReference val);

    void plist_get_uint_val(Pointer node, LongBuffer val);

    @Deprecated
    void plist_get_real_val(Pointer node, DoubleByReference val);

    void plist_get_real_val(Pointer node, DoubleBuffer val);

    @Deprecated
    void plist_get_data_val(Pointer node, PointerByReference val, LongByReference length);

    void plist_get_data_val(Pointer node, PointerByReference val, LongBuffer length);

    @Deprecated
    void plist_get_date_val(Pointer node,
                            IntByReference sec, IntByReference usec);

    void plist_get_date_val(Pointer node,
                            IntBuffer sec, IntBuffer usec);

    /**** Node type-specific setters ****/
    /**
     * Set the type of a node, if the nodes data is not cleared (plist_data_t->free) beyond the scope which is defined by union.
     * You have to take care that old data is reused by the new type and do not contain weak symbols that are just be freed.
     */
    void plist_set_type(Pointer node, int type);

    @Deprecated
    void plist_set_key_val(Pointer node, Pointer val);

    void plist_set_key_val(Pointer node, String val);

    @Deprecated
    void plist_set_string_val(Pointer node, Pointer val);

    void plist_set_string_val(Pointer node, String val);

    void plist_set_bool_val(Pointer node, byte val);

    void plist_set_uint_val(Pointer node, long val);

    void plist_set_real_val(Pointer node, double val);

    @Deprecated
    void plist_set_data_val(Pointer node, Pointer val, long length);

    /**
     * JNA converts val to a native char string before the call, and length bytes of it are used.
     */
    void plist_set_data_val(Pointer node, String val, long length);

    void plist_set_date_val(Pointer node,
                            int sec, int usec);

    /**** Conversion Functions ****/
    @Deprecated
    void plist_to_xml(Pointer plist, PointerByReference plist_xml, IntByReference length);

    /**
     * The XML text arrives as a native pointer in plist_xml that the caller must free, and its
     * length is written into the buffer's first element.
     */
    void plist_to_xml(Pointer plist, PointerByReference plist_xml, IntBuffer length);

    @Deprecated
    void plist_to_bin(Pointer plist, PointerByReference plist_bin, IntByReference length);

    void plist_to_bin(Pointer plist, PointerByReference plist_bin, IntBuffer length);

    @Deprecated
    void plist_from_xml(Pointer plist_xml, int length, PointerByReference plist);

    /**
     * length is the size of the XML text passed in; the parsed root node is written into plist.
     */
    void plist_from_xml(String plist_xml, int length, PointerByReference plist);

    @Deprecated
    void plist_from_bin(Pointer plist_bin, int length, PointerByReference plist);

    void plist_from_bin(byte[] plist_bin, int length, PointerByReference plist);

    /* access plist by path */
    Pointer plist_access_path(Pointer plist, int length, Object... path);

    byte plist_compare_node_value(Pointer node_l,
                                  Pointer node_r);

    /**
     * Passed wherever the native side expects a node out-parameter; the caller owns the received
     * node and frees it with plist_free.
     */
    public class pplist_t extends PointerByReference {
        public Pointer getPList() {
            return this.getValue();
        }

        public int getType() {
            return LinPropertyList.INSTANCE.plist_get_node_type(this.getValue());
        }

        /**
         * Reads the node's string value, copies it into a Java String, then frees the native copy.
         */
        public String getString() {
            try {
                PointerByReference pbr = new PointerByReference();
                INSTANCE.plist_get_string_val(this.getValue(), pbr);
                Pointer str = pbr.getValue();
                try {
                    return str.getString(0);
                } finally {
                    // Runs in finally, so the native string is released even when copying it
                    // fails.
                    Native.free(Pointer.nativeValue(str));
                }
            } catch (Exception e) {
                // Any exception, such as a null result pointer, gives an empty string.
                return "";
            }
        }

        /**
         * Reads the node's unsigned value; the native side writes the first element of the 16-slot
         * buffer and get() returns it.
         */
        public long getLong() {
            try {
                LongBuffer lbr = LongBuffer.allocate(16);
                INSTANCE.plist_get_uint_val(this.getValue(), lbr);
                return lbr.get();
            } catch (Exception e) {
                // -9999 marks a failed read.
                return -9999;
            }
        }
    }

    /**
     * Integer node type codes as used with plist_get_node_type and plist_set_type.
     */
    interface plist_type {
        int PLIST_BOOLEAN = 0;
        int PLIST_UINT = 1;
        int PLIST_REAL = 2;
        int PLIST_STRING = 3;
        int PLIST_ARRAY = 4;
        int PLIST_DICT = 5;
        int PLIST_DATE = 6;
        int PLIST_DATA = 7;
        int PLIST_KEY = 8;
        int PLIST_NONE = 9;
    }
}
