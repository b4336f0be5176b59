/*
 * Downloads one attachment on a background thread through RequesterMD.requestFile, then tells the
 * UI handler the outcome.
 */
package sk.zalmezo.mdshared.requester;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyText;

/**
 * Connector for attachment download
 */
public class ConnectorAttachment extends Thread {

    /**
     * @param path attachment path
     * @param label attachment label
     * @param fileName attachment file name
     */
    public ConnectorAttachment(String path, String label, String fileName) {
        this.path = path;
        this.label = label;
        this.fileName = fileName;
    }

    private String path;
    private String label;
    private String fileName;

    @Override
    public void run() {
        RequesterMD requester = new RequesterMD();

        // start time
        long time = System.currentTimeMillis();
        // Only results 1 and -1 are acted on; any other return value ends the thread without a
        // handler message.
        int result = requester.requestFile(path, label, fileName);
        // stop time
        time = System.currentTimeMillis() - time;
        // The time measured covers only the requestFile call.
        ApplicationFramework.trackSpeed("Request", "getAttachment", time);

        if(result == 1) {
            HandlerMessage msg = new HandlerMessage(21);
            msg.setProperty(new PropertyText("label", label));
            // The property named "path" carries fileName, not the download path that was passed to
            // requestFile.
            msg.setProperty(new PropertyText("path", fileName));
            ActivityFramework.sendHandlerMessage(msg);
        } else if(result == -1) {
            ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
        }
    }
}
