package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.items.Expense;

/**
 * Connector which causes deleting of expense with parameters specified in Expense object
 */
public class ConnectorDeleteExpense extends Thread {

    /**
     * Object containing parameters of expense we want to delete
     */
    private Expense expense;

    /**
     * Sets expense object with attributes what we want to delete in another thread
     *
     * @param expense Expense object containing attributes what we want to delete
     */
    public ConnectorDeleteExpense(Expense expense) {
        this.expense = expense;
    }

    /**
     * This method runs in the separated thread
     */
    public void run() {
        // The id is written without quotes, so the server receives it as a JSON number, not a
        // string.
        String data = "{\"id\":" + expense.id.getValue();
        data += "}";

        RequestMD rt = new RequestMD();
        rt.setActionName("setDeletedDateToExpense");
        rt.setData(data);

        RequesterMD requester = new RequesterMD();
        // Only the request itself is timed; building the payload and handling the reply are
        // excluded.
        long time = System.currentTimeMillis();
        JSONObject result = requester.requestMD(rt);
        long elapsedTime = System.currentTimeMillis() - time;
        ApplicationFramework.trackSpeed("Request", "deleteExpense", elapsedTime);

        try {
            // A null result throws here and is handled by the catch below, so every path ends with
            // exactly one handler message.
            String error = result.getJSONObject("result").getString("error");
            // Only an empty error string counts as success; any text in it is treated as failure.
            if (error.equals("")) {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(56));
            } else {
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
        }

    }

}
