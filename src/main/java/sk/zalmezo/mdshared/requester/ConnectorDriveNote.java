package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.ActivityMD;

/**
 * Connector which causes setting comment on drive
 */
public class ConnectorDriveNote extends Thread {

	/**
	 * ID of drive we want to set note for
	 */
	private String driveId = "";
	
	/**
	 * Note we want to set for drive
	 */
	private String note = "";

	/**
	 * Construct connector to set drive note on server
	 * @param driveId ID of drive we want to set note for
	 * @param note Note we want to set for drive
	 */
	public ConnectorDriveNote(String driveId, String note){
		this.driveId = driveId;
		this.note = note;
	}

	/**
	 * This method runs in the separated thread
	 */
    public void run() {
    	setNote();
    }

    /**
     * Tries to set drive note
     */
    private void setNote(){
    	RequestMD rt = new RequestMD();
    	rt.setActionName("setDriveNote");
		// The note goes through JSONObject.quote so quotes and control characters are escaped; the
		// drive id is inserted as is.
		rt.setData("{\"id\":\""+this.driveId+"\",\"note\":"+JSONObject.quote(this.note)+"}");

		RequesterMD requester =new RequesterMD();
		long time = System.currentTimeMillis();
		JSONObject result = requester.requestMD(rt);
		long elapsedTime = System.currentTimeMillis() - time;
		ApplicationFramework.trackSpeed("Request", "setDriveNote", elapsedTime);

		// A null result sends no message, so the caller gets neither success nor failure.
		if(result != null){
			try{
				if (result.getJSONObject("result").getString("result").equals("OK")) {
					// Success is reported through ActivityMD, while both failure paths use
					// ActivityFramework.
					ActivityMD.sendHandlerMessage(new HandlerMessage(9));
                } else {
                    ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
                }
			}catch(Exception e){
				e.printStackTrace();
				ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
			}
    	}
    }
	
}
