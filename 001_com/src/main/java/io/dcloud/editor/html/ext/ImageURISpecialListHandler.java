/*
 * Offers image files as URI completions on top of FileSpecialListHandler. The list of image
 * extensions is read once, at construction, from the HTML index helper. checkFileExtend accepts
 * extensions from that list and counts each match. createFileSpecialProposal turns a file into an
 * IMAGE completion whose info shows the name, the pixel size and a scaled preview.
 */
package io.dcloud.editor.html.ext;

import com.prirovio.language.AbstractCompletionInfo;
import com.prirovio.language.Completion;

import io.dcloud.core.util.StringUtil;
import io.dcloud.editor.html.contentassist.HTMLIndexQueryHelper;

import java.io.File;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.ImageData;

public class ImageURISpecialListHandler extends FileSpecialListHandler {

	private String[] imageExts = null;
	public ImageURISpecialListHandler(){
		// The helper is created with a null project and document; only the extension list is read
		// from it.
		HTMLIndexQueryHelper helper = HTMLIndexQueryHelper.createIndexHelper(null, null);
		imageExts= helper.getImageExtendValueList();
	}
	
	@Override
	public boolean checkFileExtend(String extend) {
		if(StringUtil.isBlank(extend)){
			return false;
		}
		// The extension is lower-cased before matching, so PNG and png behave alike; addCount runs
		// once for each accepted extension.
		boolean result = StringUtil.contains(imageExts,extend.toLowerCase());
		if(result){
			addCount();
		}
		return result;
	}
	
	public void createFileSpecialProposal(Set<ICompletionProposal> list, final File file,  
			String fname, String extend,boolean isHTML){
		ICompletionProposal proposal = createFileProposal(file,fname,isHTML);
		// Only Completion instances get the image type and preview; other proposals are added
		// unchanged.
		if(proposal instanceof Completion){
			final Completion c = (Completion) proposal;
			c.type = Completion.Type.IMAGE;
			c.info = new AbstractCompletionInfo() {
				
				@Override
				public String getProposalInfo() {
					final int maxWidth=230,maxHeight=180;
					double width=-1,height=-1;
					String imgSize="";
					try {
						ImageData imageData = new ImageData(file.getAbsolutePath());
						width=imageData.width;
						height = imageData.height;
						imgSize="("+(int)width+"*"+(int)height+")";
						// The image is read each time the info is requested. Images wider than 230
						// or taller than 180 are scaled by the smaller ratio so both sides fit:
						// 460x90 gives min(0.5, 2.0) = 0.5, and the preview is 230x45.
						if(width>maxWidth || height>maxHeight){
							double scaleX=maxWidth/width,scaleY=maxHeight/height;
							double scale=Math.min(scaleX, scaleY);
							width = (int)Math.round(width * scale);
							height = (int)Math.round(height * scale);
						}
					} catch (Exception e) {
						// If the image cannot be read, width and height stay -1 and the size text
						// stays empty.
						e.printStackTrace();
					}
					StringBuffer sb = new StringBuffer();
					sb.append("<b>" + c.displayName+imgSize + "</b>");
					sb.append(NEW_LINE);
					sb.append(NEW_LINE);
					sb.append("<div align='center'>");
					//避免对svg文件的读取出现错误
					
					if(width>0 && height > 0){
						// SVG files of unknown size get no img tag; other files of unknown size
						// fall back to a tag 230 pixels wide.
						sb.append("<img width='"+(int)width+"' height='"+(int)height+"' src=\"" + file.getAbsolutePath() + "\" />");
					}else if(!file.getAbsolutePath().endsWith(".svg")){
						sb.append("<img width='"+maxWidth+"' src=\"" + file.getAbsolutePath() + "\" />");
					}
					sb.append("</div>");
					
					return sb.toString();
				}
			};
		}
		list.add(proposal);
	}
	
}
