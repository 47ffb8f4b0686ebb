/*
 * Builds a project whose manifest lists two router pages, each with a script of string literals,
 * and checks the per-page lists that getFetchurls returns, keyed by page name.
 */
package com.prirovio.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class FastAppParserTest {

	@Test
	public void fetchUrlsPerRouterPage() throws Exception {
		File project = Files.createTempDirectory("fastapp").toFile();
		FileUtils.writeStringToFile(new File(project, "manifest.json"),
				"{\"router\":{\"pages\":{\"Home\":{},\"Detail\":{}}}}", StandardCharsets.UTF_8);
		// Home's script has four literal lines, but its list holds three entries: index 0 with a
		// null url, the plain literal marked static (1), and the concatenation kept as source text
		// and marked non-static (0).
		FileUtils.writeStringToFile(new File(project, "Home/index.js"), "\"https://api.example.com/list\";\n"
				+ "\"http://cdn.example.com/item/\" + id;\nfetch(\"https://skipped.example.com\");\n\"https://x.example.com/a.png\";\n",
				StandardCharsets.UTF_8);
		// A single-quoted literal inside a function body is found too; it is the second of
		// Detail's two entries.
		FileUtils.writeStringToFile(new File(project, "Detail/detail.js"), "function load() {\n\t'https://d.example.com/get';\n}\n",
				StandardCharsets.UTF_8);

		Map<String, List<FastAppParser.FetchUrl>> urls = FastAppParser.getFetchurls(project.getPath());

		List<FastAppParser.FetchUrl> home = urls.get("Home");
		assertEquals(3, home.size());
		assertNull(home.get(0).url);
		assertEquals("https://api.example.com/list", home.get(1).url);
		assertEquals(Integer.valueOf(1), home.get(1).isStatic);
		assertEquals("\"http://cdn.example.com/item/\" + id", home.get(2).url);
		assertEquals(Integer.valueOf(0), home.get(2).isStatic);
		List<FastAppParser.FetchUrl> detail = urls.get("Detail");
		assertEquals(2, detail.size());
		assertEquals("https://d.example.com/get", detail.get(1).url);
	}
}
