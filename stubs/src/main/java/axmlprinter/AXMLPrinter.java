// Stand-in for the AXMLPrinter tool (base/AXMLPrinter.jar), which can't be had. The real tool turns
// an APK's binary AndroidManifest.xml into text; stand-in APKs hold it as text already, so it is
// printed as it is.
package axmlprinter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Prints the AndroidManifest.xml given as the first argument.
 */
public class AXMLPrinter {

	public static void main(String[] args) throws Exception {
		System.out.print(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
	}
}
