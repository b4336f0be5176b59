/*
 * Posts a text message, with an optional file attachment, to the server under the createMessage
 * action on its own thread, then reports the outcome through a handler message. The constructor
 * only stores its arguments, and run hands off to sendMessage. That method builds the JSON
 * payload, sends and times the request, and, when an attachment path was given, copies that file
 * into the local attachments folder under the message id the server returns. A null response
 * produces no handler message at all.
 */
package sk.zalmezo.mdshared.requester;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.ActivityMD;

/**
 * The Class ConnectorSendMessage.
 */
public class ConnectorSendMessage extends Thread{

	/** The text. */
	private String text;
	
	/** The attachment path. */
	private String attachmentPath; 
	
	/** The id. */
	private String id;
	
	/** The type. */
	private int type;
	
	/**
	 * Instantiates a new connector send message.
	 *
	 * @param text the text
	 * @param attachmentPath the attachment path
	 * @param id the id
	 * @param type the type
	 */
	public ConnectorSendMessage(String text, String attachmentPath, String id, int type){
		this.text = text;
		this.attachmentPath = attachmentPath;
		this.id = id;
		this.type =type;
	}
	
	public void run(){
		sendMessage();
	}
	
	/**
	 * Send message.
	 */
	private void sendMessage() {
		RequestMD request = new RequestMD();
		request.setActionName("createMessage");
		// The text has each & replaced by %26 and is then JSON-escaped, so quotes or backslashes
		// in it keep the payload valid JSON; id goes in quoted but unescaped, and type goes in
		// unquoted as a number.
		request.setData("{\"id\":\""+id+"\", \"message\":\""+StringEscapeUtils.escapeJson(text.replace("&", "%26"))+"\", \"type\":"+type+"}");
		// An empty string means no attachment, as the check after the request shows.
		request.setAttachmentName(attachmentPath);
		
	    RequesterMD requester = new RequesterMD();
	    long startTime = System.currentTimeMillis();
	    JSONObject response = requester.requestMD(request);
	    ApplicationFramework.trackSpeed("Request", "createMessage", System.currentTimeMillis()-startTime);
	    
	    if(response != null){
	    	try{
	    		// Only a non-empty path triggers the local copy; a null path throws
	    		// NullPointerException here, and the catch below turns it into message 1.
	    		if(!attachmentPath.equals("")){
	    			String messageId = response.getJSONObject("result").getString("messageId");
	    			
	    			File file = new File(attachmentPath);
	    			// The copy is named messageId_originalName, e.g. server id 57 and photo.jpg
	    			// give 57_photo.jpg inside ActivityMD.ATTACHMENTS.
	    			File fileMove = new File(ActivityMD.ATTACHMENTS,messageId+"_"+file.getName());
	    			
	    			System.out.println("Creating file : "+fileMove.getAbsolutePath());
	    			
	    		    //copy file conventional way using Stream
	    		    InputStream inStream = new FileInputStream(file);
	    		    OutputStream outStream = new FileOutputStream(fileMove);

	    		    // Copies in 1024-byte chunks; read returns -1 at end of file, which ends the
	    		    // loop.
	    		    byte[] buffer = new byte[1024];

	    		    int length;
	    		    //copy the file content in bytes 
	    		    while ((length = inStream.read(buffer)) > 0){

	    		    	outStream.write(buffer, 0, length);

	    		    }

	    		    inStream.close();
	    		    outStream.close();
	    		}
		    	// The error field is read only after any copy has finished; an empty string gives
		    	// message 20, anything else message 1.
		    	if(response.getJSONObject("result").getString("error").equals("")){
		    		ActivityFramework.sendHandlerMessage(new HandlerMessage(20));	
		    	}
		    	else{
		    		ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
		    	}
	    	}
	    	catch(Exception e){
		    	// A missing result or messageId, or an I/O error while copying, all end here as
		    	// message 1.
		    	e.printStackTrace();
		    	ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
		    	return;	
	    	}
	    	
	    }
			
	}
}
