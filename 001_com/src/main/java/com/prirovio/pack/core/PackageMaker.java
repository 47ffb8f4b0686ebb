package com.prirovio.pack.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.language.Project;

import io.dcloud.core.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * Builds an app's resource package: the compiled output, else the project, without unpackage/,
 * node_modules/, the uniCloud-provider folders, version-control and settings files and the
 * manifest's "unpackage" entries. The signed native packages come from a remote build service
 * that is not part of this.
 */
public class PackageMaker {
	private static final List<String> SPEC_NAMES = Arrays.asList(".svn", ".git", ".settings", ".project", ".ds_store");

	/**
	 * Writes the resources into exportCodeDir, or as exportCodeDir/appid.wgt when isExportWgt, and
	 * returns what it wrote.
	 */
	public static File export(ExportAppRequest request) throws IOException {
		File source = source(request.compilePath, request.project);
		File dir = new File(request.exportCodeDir);
		List<File> files = files(source, dir);
		if (request.isExportWgt) {
			return zip(source, files, new File(dir, request.appid + ".wgt"));
		}
		for (File file : files) {
			FileUtils.copyFile(file, new File(dir, relative(source, file)));
		}
		return dir;
	}

	/**
	 * Checks the platform names and writes the resources as project/unpackage/id.wgt, the id taken
	 * from the request's manifest, else the project's name. A missing project is refused. A
	 * package over wgtLimitSize bytes (when above 0) is deleted and refused with wgtLimitMsg.
	 */
	public static File makePackage(PackageMakeRequest request) throws Exception {
		if (PackagePlatform.toEnums(request.platforms).isEmpty()) {
			throw new IllegalArgumentException("platforms");
		}
		if (!new File(request.project).isDirectory()) {
			throw new FileNotFoundException(request.project);
		}
		File source = source(request.compilePath, request.project);
		String id = request.manifast != null && StringUtil.isNotBlank(request.manifast.getId()) ? request.manifast.getId() : new File(request.project).getName();
		File wgt = zip(source, files(source, null), new File(new File(request.project, "unpackage"), id + ".wgt"));
		if (request.wgtLimitSize > 0 && wgt.length() > request.wgtLimitSize) {
			wgt.delete();
			throw new Exception(request.wgtLimitMsg);
		}
		return wgt;
	}

	private static File source(String compilePath, String project) {
		return new File(StringUtil.isNotBlank(compilePath) ? compilePath : project).getAbsoluteFile();
	}

	private static String relative(File root, File file) {
		return root.toURI().relativize(file.toURI()).getPath();
	}

	/** The files to package under root, leaving out skip (the output directory) if it lies there. */
	private static List<File> files(File root, File skip) throws IOException {
		List<String> unpackage = new ArrayList<String>();
		File manifest = new File(root, "manifest.json");
		if (manifest.isFile()) {
			JsonObject json = JsonParser.parseString(FileUtils.readFileToString(manifest, StandardCharsets.UTF_8)).getAsJsonObject();
			if (json.has("unpackage") && json.get("unpackage").isJsonArray()) {
				for (JsonElement e : json.getAsJsonArray("unpackage")) {
					unpackage.add(new File(root, e.getAsString()).getCanonicalPath());
				}
			}
		}
		if (skip != null) {
			unpackage.add(skip.getCanonicalPath());
		}
		unpackage.add(new File(root, "unpackage").getCanonicalPath());
		unpackage.add(new File(root, "node_modules").getCanonicalPath());
		Project project = new Project(root.getPath());
		for (String provider : project.getUniCloudProviders()) {
			unpackage.add(new File(root, project.getUnicloudRoot(provider)).getCanonicalPath());
		}
		List<File> files = new ArrayList<File>();
		collect(root, unpackage, files);
		return files;
	}

	private static void collect(File dir, List<String> unpackage, List<File> files) throws IOException {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (SPEC_NAMES.contains(child.getName().toLowerCase()) || unpackage.contains(child.getCanonicalPath())) {
				continue;
			}
			if (child.isDirectory()) {
				collect(child, unpackage, files);
			} else {
				files.add(child);
			}
		}
	}

	private static File zip(File root, List<File> files, File target) throws IOException {
		target.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
			for (File file : files) {
				out.putNextEntry(new ZipEntry(relative(root, file)));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
		return target;
	}
}
