/*
 * Runs a separate CommonLspLanguage per project for one language id, each built by the NewInstance
 * factory given at construction. onFileOpen and startLSPServer queue project paths. startLSPServer
 * then creates and starts a server for each queued path whose absolute form is not yet a key.
 * Completion, function detail and go-to-definition delegate to the requesting project's server and
 * return null while it has none; hover and name evaluation always return null.
 */
package com.prirovio.language;

import com.prirovio.core.utils.StringUtil;

import io.dcloud.parsing.lexer.IRange;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class MultiCommonLspLanguage extends CommonLspLanguage {
	/**
	 * Factory that reports installation, says which file paths this language handles and builds
	 * one per-project server.
	 */
	public static interface NewInstance{
		public boolean isInstalled();
		public boolean matches(String path);
		public CommonLspLanguage create(String langId);
	}
	/**
	 * Keyed by absolute path, so a relative path and its absolute form share one server. Entries
	 * are added only in startLSPServer.
	 */
	private HashMap<String,CommonLspLanguage> fLanguageProjects = new HashMap<String,CommonLspLanguage>();
	/**
	 * Holds paths as callers gave them; map lookups normalize each with File.getAbsolutePath.
	 */
	private List<String> fOpenProjects = Collections.synchronizedList(new ArrayList<String>());
	private NewInstance fNewInstance;
	public MultiCommonLspLanguage(String langId,NewInstance newInstance) {
		super(langId);
		this.fNewInstance = newInstance;
		checkInstalled();
	}
	protected void checkInstalled() {
		// Without a factory, the installed flag is left as it is.
		if(fNewInstance==null){
			return;
		}
		this.setInstalled(fNewInstance.isInstalled());
	}
	@Override
	public void startLSPServer(String projectPath) throws Exception {
		// An empty path queues nothing, but the loop still starts servers for projects queued
		// earlier by onFileOpen.
		if (StringUtil.isNotEmpty(projectPath)) {
			if(!fOpenProjects.contains(projectPath)){
				fOpenProjects.add(projectPath);
			}
		}
		for (String project : fOpenProjects) {
			String path = new File(project).getAbsolutePath();
			// Already-served projects are skipped, so repeated calls start each server once.
			if(fLanguageProjects.containsKey(path)){
				continue;
			}
			CommonLspLanguage lang  = createLspLanguage();
			// The entry is stored before start, so if start throws, the project still counts as
			// serving.
			fLanguageProjects.put(path, lang);
			lang.startLSPServer(project);
		}
	}
	private CommonLspLanguage createLspLanguage() {
		return fNewInstance.create(fLangId);
	}
	@Override
	public IContentProcessor getContentProcessor(String scope) {
		return new CommonContentProcessor(){

			@Override
			public List<HashMap<String, Object>> getFuncDetail(Options option) {
				String projectPath = option.projectPath;
				// A project without a server gets null rather than an error.
				if(!isProjectServing(projectPath)){
					return null;
				}
				IContentProcessor processor = getLSPLanguage(projectPath).getContentProcessor(scope);
				// The delegate receives this wrapper's document and project before being queried.
				processor.init(getDocument(), getProject());
				return processor.getFuncDetail(option);
			}

			@Override
			public ICompletionProposal[] computeCompletions(Options option) {
				String projectPath = option.projectPath;
				if(!isProjectServing(projectPath)){
					return null;
				}
				IContentProcessor processor = getLSPLanguage(projectPath).getContentProcessor(scope);
				processor.init(getDocument(), getProject());
				return processor.computeCompletions(option);
			}

			@Override
			public HoverResponse hoverResult(TextDocument doc, int offset, Project proj) {
				return null;
			}

			@Override
			public String evaluateName(TextDocument doc, int offset) {
				return null;
			}
		};
	}
	
	protected CommonLspLanguage getLSPLanguage(String projectPath) {
		return fLanguageProjects.get(new File(projectPath).getAbsolutePath());
	}
	protected boolean isProjectServing(String projectPath){
		return fLanguageProjects.containsKey(new File(projectPath).getAbsolutePath());
	}
	@Override
	public IHyperlinkDetector getHyperlinkDetector(String scope) {
		return new IHyperlinkDetector() {

			@Override
			public Definition[] gotoDefinitions(TextDocument doc, int offset,Project proj) {
				// The project comes from proj.getLocation here, not from an Options field.
				String projectPath = proj.getLocation();
				if(!isProjectServing(projectPath)){
					return null;
				}
				IHyperlinkDetector detector = getLSPLanguage(projectPath).getHyperlinkDetector(scope);
				return detector.gotoDefinitions(doc, offset, proj);
			}
		};
	}
	@Override
	public List<LanguageServer.OutlineItem> getOutlineItems(TextDocument document, IRange cancelChecker) {
		return super.getOutlineItems(document, cancelChecker);
	}
	@Override
	public void unInstall() {
		// Uninstalls every per-project server, leaving both collections unchanged.
		for (Map.Entry<String, CommonLspLanguage> lang : fLanguageProjects.entrySet()) {
			lang.getValue().unInstall();
		}
	}
	public boolean onFileOpen(String filePath,String projectPath) {
		// Returns true only the first time a matching file opens a given project path, so callers
		// learn a new project was queued.
		if(fNewInstance.matches(filePath)){
			if(!fOpenProjects.contains(projectPath)){
				fOpenProjects.add(projectPath);
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean isServerStarted(String projectPath) {
		for (String project : fOpenProjects) {
			if(!fLanguageProjects.containsKey(new File(project).getAbsolutePath())){
				return false;
			}
		}
		return true;
	}

}
