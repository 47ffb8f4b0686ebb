/*
 * Offers font-family names from the HTML index as completions, deciding for each name whether to
 * wrap it in double quotes. It first classifies the caret position: an HTML partition whose
 * attribute is not a CSS attribute, a JS partition, or a JavaScript document. Names are never
 * quoted in HTML attributes or in JS; elsewhere a name is quoted when it contains a space, a tab
 * or a CJK ideograph.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.Completion;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.common.contentassist.ILexemeProvider;
import io.dcloud.editor.html.HTMLTagScanner;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;
import io.dcloud.editor.html.parsing.HTMLUtils;
import io.dcloud.editor.html.parsing.lexer.HTMLLexemeProvider;
import io.dcloud.editor.html.parsing.lexer.HTMLTokenType;
import io.dcloud.parsing.lexer.IRange;
import io.dcloud.parsing.lexer.Lexeme;

import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class FontSpecialListHandler extends CommonSpecialListHandler {
	/**
	 * Matches any character in the CJK Unified Ideographs range U+4E00 to U+9FA5; a name
	 * containing one gets quoted outside HTML attributes and JS.
	 */
	private static final String regEx="[\u4e00-\u9fa5]";
	public static final Pattern pat = Pattern.compile(regEx);  
	@Override
	public void doComputeSpecialProposals(int offset, IRange repalceRange,
			Set<ICompletionProposal> result, boolean isHTML) {
		HTMLIndexQueryHelper queryHelper=HTMLIndexQueryHelper.createIndexHelper(this.getProject(), this.getDocument());
		String[] list=queryHelper.getFontAttributeValueList();
		boolean isHTMLAttribute=false;
		boolean isJSAttribute=false;
		if(this.getDocument().isHTML()){
			IDocument document=this.getDocument().asJFaceDocument();
			// Steps one character back so the lexeme just before the caret is found;
			// createLexemeProvider also clamps the offset to the last character of the document.
			ILexemeProvider<HTMLTokenType> lexemeProvider = createLexemeProvider(document, offset > 0 ? offset - 1 : offset);
			String attributeName=getAttributeName(lexemeProvider,offset);
			// If the partition lookup fails, both flags stay false and the quoting rule below
			// applies.
			try {
				ITypedRegion typedRegion = document.getPartition(offset);
				if (typedRegion.getType().startsWith("__html_") && !HTMLUtils.isCSSAttribute(attributeName)) {
					isHTMLAttribute=true;
				} else if(typedRegion.getType().startsWith("__js_")){
					isJSAttribute=true;
				}
			} catch (BadLocationException e) {
			}
		}else if(this.getDocument().isJavascript()){
			isJSAttribute=true;
		}
		for(String fontName : list){
			if(!StringUtil.isBlank(fontName)){
				// Quotes already in the indexed name are stripped first so it is never
				// double-quoted: 'My Font' becomes My Font and then "My Font".
				if(fontName.indexOf("\"")>-1||fontName.indexOf("'")>-1){
					fontName=fontName.replace("\"", "");
					fontName=fontName.replace("'", "");
				}
				String font=fontName;
				if(isHTMLAttribute){//html style中不需要添加""
					
				}else if((fontName.indexOf(" ")>=0||fontName.indexOf("\t")>=0||pat.matcher(fontName).find())&&!isJSAttribute){
					font="\""+font+"\"";
				}
				
				result.add(Completion.create(Completion.Type.FONT, font, fontName, "", -1,-1, repalceRange));
			}
			
		}
	}
	HTMLLexemeProvider createLexemeProvider( IDocument document, int offset){
		int documentLength=document.getLength();
		offset=offset>=documentLength?documentLength-1:offset;
		return new HTMLLexemeProvider(document, offset, new HTMLTagScanner(false));
	}
	/**
	 * Walks back from the lexeme at the offset to the nearest '=' and returns the text of the
	 * lexeme before it, such as style in style="..."; returns null when no '=' precedes the offset
	 * or the '=' is the first lexeme.
	 */
	private String getAttributeName(ILexemeProvider<HTMLTokenType> lexemeProvider,int offset){
		String name=null;
		int index=lexemeProvider.getLexemeFloorIndex(offset);
		while(index>=0){
			Lexeme<HTMLTokenType> lexeme=lexemeProvider.getLexeme(index);
			if(lexeme.getType()!=HTMLTokenType.EQUAL){
				index--;
				continue;
			}
			if(index>=1){
				lexeme=lexemeProvider.getLexeme(index-1);
				if(lexeme!=null){
					name=lexeme.getText();
				}
			}
			break;
		}
		return name;
	}

}
