/*
 * Saves SOAP attachments held in the current data context as files and describes each one as an
 * AttachmentObject. A static table maps MIME types to file extensions; it starts from built-in
 * defaults and is then extended by an optional properties file in the application config
 * directory. The public methods pick an attachment map from the default data context and a target
 * directory, then hand both to saveAttachments. That method names each file from a random number
 * plus an extension, derived from the content type via parseMimeType and the table.
 */
package com.allavan.foundation.eoscommon;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.system.annotation.Bizlet;
import com.primeton.ext.infra.wsclient.AttachmentObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.activation.DataHandler;

@Bizlet(value = "SOAP Attachments Tools")
public class AttachmentsUtil {
	static Properties mimeTypeMapping = new Properties();
    static {
        mimeTypeMapping.put("audio/midi", "mid");
        mimeTypeMapping.put("application/msword", "doc");
        mimeTypeMapping.put("application/ms-word", "doc");
        mimeTypeMapping.put("application/vnd.ms-excel", "xls");
        mimeTypeMapping.put("application/vnd.ms-excel", "xls");
        mimeTypeMapping.put("application/vnd.ms-powerpoint", "ppt");
        mimeTypeMapping.put("audio/mpeg", "mp3");
        mimeTypeMapping.put("video/mpeg", "mpg");
        mimeTypeMapping.put("application/x-shockwave-flash", "swf");
        mimeTypeMapping.put("audio/x-wav", "wav");
        mimeTypeMapping.put("text/*", "txt");
        mimeTypeMapping.put("text/plain", "txt");
        Properties temp=new Properties();
        // extra mappings from the application config directory override the defaults
		File extConfigFile=new File(ApplicationContext.getInstance().getApplicationConfigPath() + "/mimeTypeFileTypeMapping.properties");
		if(extConfigFile.exists()){
	        try (FileInputStream fis=new FileInputStream(ApplicationContext.getInstance()
				               .getApplicationConfigPath() + "/mimeTypeFileTypeMapping.properties")) {
	        	temp.load(fis);
	        	mimeTypeMapping.putAll(temp);
			} catch (Throwable t) {
				// A failure while reading is only printed. Because putAll runs only after load
				// returns, a failed load leaves the built-in mappings unchanged.
				t.printStackTrace();
			}
		}
    }
	
	@Bizlet(value = "save the response attachments to the default directory")
	public AttachmentObject[] saveResponseAttachment() throws IOException{
		// The default target is the upload folder under the application work path, and response
		// attachments are read from the context entry "_responseAttachments".
		String attachDir = ApplicationContext.getInstance().getApplicationWorkPath()+"/upload";
		Map<String,DataHandler> attachments=(Map<String,DataHandler>) DataContextManager.current().getDefaultContext().get("_responseAttachments");
		return saveAttachments(attachDir,attachments);
	}
	
	@Bizlet(value = "save the request attachments to the default directory")
	public AttachmentObject[] saveRequestAttachment() throws IOException{
		// Request attachments are read from the context entry "_attachments" rather than
		// "_responseAttachments".
		String attachDir = ApplicationContext.getInstance().getApplicationWorkPath()+"/upload";
		Map<String,DataHandler> attachments=(Map<String,DataHandler>) DataContextManager.current().getDefaultContext().get("_attachments");
		return saveAttachments(attachDir,attachments);
	}
	
	@Bizlet(value = "save the response attachments to the specified directory")
	public AttachmentObject[] saveResponseAttachment(String baseDir) throws IOException{
		// A null directory is rejected before any attachment is read from the context.
		if(baseDir == null){
			throw new IllegalArgumentException("baseDir can't be null");
		}
		Map<String,DataHandler> attachments=(Map<String,DataHandler>) DataContextManager.current().getDefaultContext().get("_responseAttachments");
		return saveAttachments(baseDir,attachments);
	}
	
	@Bizlet(value = "save the request attachments to the specified directory")
	public AttachmentObject[] saveRequestAttachment(String baseDir) throws IOException{
		if(baseDir == null){
			throw new IllegalArgumentException("baseDir can't be null");
		}
		Map<String,DataHandler> attachments=(Map<String,DataHandler>) DataContextManager.current().getDefaultContext().get("_attachments");
		return saveAttachments(baseDir,attachments);
	}
	
	
	/**
	 * Returns an empty array when the map is null or empty; otherwise it creates baseDir if it is
	 * missing. The array is sized to the map, and slots are filled in iteration order only for
	 * entries whose key is non-null and whose value is a DataHandler. Each such entry has its
	 * content ID, extension, name, MIME type and input stream copied into an AttachmentObject, and
	 * its content written to a file under baseDir.
	 */
	private AttachmentObject[] saveAttachments(String baseDir,Map<String,DataHandler> attachments) throws IOException{
		if(attachments == null || attachments.size() < 1){
			return new AttachmentObject[0];
		}
		if(!new File(baseDir).exists()){
			new File(baseDir).mkdirs();
		}
		AttachmentObject[] attachObjs = new AttachmentObject[attachments.size()];
		int i=0;
		for(Iterator iterator=attachments.keySet().iterator();iterator.hasNext();){
			String key=(String)iterator.next();
			if(key == null){
				continue;
			}
			Object attachment=attachments.get(key);
			if(attachment instanceof DataHandler){
				AttachmentObject attObj = new AttachmentObject();
				DataHandler dh = (DataHandler)attachment;
				String fileName = getAttachmentFileName(key,attachments);
				attObj.setContented(key);
				attObj.setFileExt(getAttachmentFileExtName(key, attachments));
				attObj.setFilename(fileName);
				attObj.setMimeType(AttachmentsUtil.parseMimeType(dh.getContentType()));
				attObj.setValue(dh.getInputStream());
				// Names are random, so a clash with an existing file is resolved by drawing new
				// names until one is free.
				while(new File(baseDir,fileName).exists())
					fileName = getAttachmentFileName(key,attachments);
				if(fileName != null){
					// attachmentFile checks the name before the stream is opened, so an invalid
					// name throws IOException without creating a file. The finally block closes
					// the stream even if writeTo fails.
					FileOutputStream fos = new FileOutputStream(attachmentFile(baseDir,fileName));	
					try {
						dh.writeTo(fos);
						fos.flush();
					} finally {
						fos.close();
					}
				}
				attachObjs[i++] = attObj;
			}
		}
		return attachObjs;
	}
	
	/**
	 * Runs the same save loop as saveAttachments but returns only the file names and does not
	 * create baseDir. An IOException while writing one attachment is printed, and the loop moves
	 * on to the next entry.
	 */
	private static String[] saveAllAttachments(String baseDir,Map attachments){
		if(baseDir == null){
			throw new IllegalArgumentException("baseDir can't be null");
		}
		if(attachments == null || attachments.size() < 1){
			return new String[0];
		}
		String[] fileNames = new String[attachments.size()];
		int i=0;
		for(Iterator iterator=attachments.keySet().iterator();iterator.hasNext();){
			Object key=iterator.next();
			if(key == null){
				continue;
			}
			Object attachment=attachments.get(key);
			if(attachment instanceof DataHandler){
				DataHandler dh = (DataHandler)attachment;
				String fileName = getAttachmentFileName((String)key,attachments);
				while(new File(baseDir,fileName).exists())
					fileName = getAttachmentFileName((String)key,attachments);
				if(fileName != null){
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(attachmentFile(baseDir,fileName));
						try {
							dh.writeTo(fos);
							fos.flush();
						} finally {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					fileNames[i++] = fileName;
				}
			}
		}
		return fileNames;
	}
	
	private static File attachmentFile(String baseDir, String fileName) throws IOException {
		// The extension comes from the attachment's content type, so the name must be a single
		// path component. getName returns only the last component, so a name such as "1/../x"
		// yields "x", differs from the input and is rejected; "." and ".." are rejected as well.
		if (!new File(fileName).getName().equals(fileName) || "..".equals(fileName) || ".".equals(fileName)) {
			throw new IOException("Invalid attachment file name: " + fileName);
		}
		return new File(baseDir, fileName);
	}
	
	/**
	 * Builds a random name plus an extension. For example, "text/plain; charset=UTF-8" is cut to
	 * "text/plain", which maps to "txt" and yields a name like "4821.txt". An unmapped "image/png"
	 * falls back to its subtype, giving "4821.png". Returns null when the entry is not a
	 * DataHandler.
	 */
	private static String getAttachmentFileName(String contentID,Map attachments){
		Object attachment=attachments.get(contentID);
		if(!(attachment instanceof DataHandler))return null;
		long l = new Random().nextLong();
		// Negative draws are flipped so that the name is normally made of digits only.
		if(l <= 0)l *= -1;
		String randomName = Long.toString(l);
		String contentType= parseMimeType(((DataHandler)attachment).getContentType());
		String ext=(String)mimeTypeMapping.get(contentType);
		if(ext != null)
			return randomName + "." + ext;
		// fall back to the subtype of the mime type as extension
		int index = contentType.indexOf("/");
		// A content type without a slash is appended as it is, with no dot in between.
		if(index >= 0)
			return randomName + "." + contentType.substring(index + 1);
		else
			return randomName + contentType;
	}
	
	/**
	 * Returns the same extension that getAttachmentFileName appends, but without the dot. It
	 * returns "" when the content type has no slash.
	 */
	private static String getAttachmentFileExtName(String contentID, Map attachments) {
		Object attachment = attachments.get(contentID);
		if (!(attachment instanceof DataHandler))
			return null;
		String contentType = parseMimeType(((DataHandler) attachment).getContentType());
		String ext = (String) mimeTypeMapping.get(contentType);
		if (ext != null)
			return ext;
		int index = contentType.indexOf("/");
		if (index >= 0)
			return contentType.substring(index + 1);
		else
			return "";
	}
	
	private static String getAttachmentContentType(String contentID,Map attachments){
		Object attachment=attachments.get(contentID);
		if(!(attachment instanceof DataHandler))return null;
		return parseMimeType(((DataHandler)attachment).getContentType());
	}
	
	private static InputStream getAttachmentInputStream(String contentID,Map attachments) throws IOException{
		Object attachment=attachments.get(contentID);
		if(!(attachment instanceof DataHandler))return null;
		return ((DataHandler)attachment).getInputStream();
	}
	/**
	 * Strips parameters by cutting at the first ';', or at the first ',' when there is no ';'. For
	 * example, "text/html;charset=UTF-8" gives "text/html", and a value with neither character is
	 * returned whole.
	 */
	private static String parseMimeType(String mimeType){
		if(mimeType == null) return null;
		int index = mimeType.indexOf(";");
		if(index < 0){
			index = mimeType.indexOf(",");
			if(index < 0){
				index = mimeType.length();
			}
		}
		return mimeType.substring(0,index);
	}
}
