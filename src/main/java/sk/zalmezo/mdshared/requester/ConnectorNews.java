/*
 * Downloads the news messages shown on the Info page in the user's app language and replaces the
 * shared New list with them. Message 7 is sent through ActivityMD on success, and message 1
 * through ActivityFramework on a parse failure. A null result leaves the list untouched and sends
 * nothing.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.items.New;

/** Gets data about news (in page Info in app) */
public class ConnectorNews extends Thread {

    /** Runnable */
    public void run() {

        getNews();
    }

    /** Gets news (in app it is Info)*/
    private void getNews() {

        String lang = ApplicationMD.getSettingsApplication().language.getValue();

        String finalLang = "";

        // The app language code "en" is sent to the server as "gb"; every other code is sent
        // unchanged.
        if (lang.equals("en")) {
            finalLang = "gb";
        } else {
            finalLang = lang;
        }

        RequestMD requestMD = new RequestMD();

        requestMD.setActionName("getNews");

        requestMD.setData("{\"lang\":\"" + finalLang + "\"}");

        RequesterMD requester = new RequesterMD();
        long timeS = System.currentTimeMillis();
        JSONObject result = requester.requestMD(requestMD);
        ApplicationFramework.trackSpeed("Request", "getNews", System.currentTimeMillis() - timeS);

        if (result != null) {

            try {

                JSONObject resultObject = result.getJSONObject("result");

                JSONArray jsonArray = resultObject.getJSONArray("messages");

                // The shared list is emptied only after the response has parsed down to
                // "messages", so a malformed top level keeps the old news.
                New.clearNews();

                // An element missing text, header, url or date throws part-way through, leaving
                // the list with the items added so far plus message 1.
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jNews = jsonArray.getJSONObject(i);

                    New news = new New();

                    String text = jNews.getString("text");

                    news.text.setValue(text);
                    news.header.setValue(jNews.getString("header"));
                    news.url.setValue(jNews.getString("url"));
                    news.date.setValue(jNews.getString("date"));

                    // Items are appended in the server's order.
                    New.getNews().add(news);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ActivityFramework.sendHandlerMessage(new HandlerMessage(1));
                return;
            }

            ActivityMD.sendHandlerMessage(new HandlerMessage(7));
        }
    }

}
