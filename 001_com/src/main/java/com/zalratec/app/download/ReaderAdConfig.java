/*
 * Reads reader ad and autoplay settings from remote config strings. The two ad methods parse a
 * JSON config and pass it to isAdSourceAllowed, which checks a minimum app version and a
 * showSource mode against whether the book is special. getAutoplaySpeed merges the remote autoplay
 * config into the one stored by ReaderSettings, keeping the user's selected index. It then returns
 * speed, delay and interval, substituting defaults for zero values.
 */
package com.zalratec.app.download;

import com.free.hot.os.android.util.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.zalratec.app.model.AutoplayConfig;
import com.zh.source.special.chapter.BookTypeChecker;
import com.zh.base.BaseApplication;
import com.zh.base.util.AppUtils;
import com.zh.base.util.StatisticsManager;
import com.zh.base.util.Triple;
import com.zh.base.manager.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderAdConfig {
    public static boolean isBottomAdShown(long bookId){
        // If the config is not valid JSON, the exception is caught and the method returns false.
        String config = ConfigManager.getString(BaseApplication.get(),"showReaderBottomAd");
        boolean isOk = false;
        try {
            JSONObject jo = new JSONObject(config);

            isOk = isAdSourceAllowed(bookId, jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isOk;
    }


    public static int getFullScreenBaseLine(long bookId){
        String config = ConfigManager.getString(BaseApplication.get(), "showReaderFullScreenAd");
        int baseLine = 0;
        try {
            JSONObject jo = new JSONObject(config);
            if (isAdSourceAllowed(bookId,jo)) {
                // baseLineCnt is returned only when the source is allowed; otherwise, and on bad
                // JSON, the result is 0.
                baseLine = jo.optInt("baseLineCnt");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return baseLine;
    }


    private static boolean isAdSourceAllowed(long bookId,JSONObject jo){
        boolean isOk = false;
        if(jo != null){
            int minVersion = jo.optInt("minVersion");
            int showSource = jo.optInt("showSource");

            // Missing keys read as 0, so a missing showSource turns ads off. Mode 3 or above
            // allows every book, 2 allows only non-special books, and 1 allows only special ones.
            // Example: minVersion 100 with app version 99 gives false.
            if(minVersion <= AppUtils.getVersionCode() && showSource > 0){

                if(showSource >= 3){
                    isOk = true;
                }else if(showSource == 2) {
                    if(!BookTypeChecker.isSpecialBook(bookId)){
                        isOk = true;
                    }
                }else if(showSource == 1){
                    if(BookTypeChecker.isSpecialBook(bookId)){
                        isOk = true;
                    }
                }
            }
        }
        return isOk;
    }


    public static Triple<Integer,Integer,Integer> getAutoplaySpeed(){
        String config = ConfigManager.getString(BaseApplication.get(),"readerAutoplaySpeed");

        AutoplayConfig autoplayConfig = null;
        try{
            // A parse error is reported and treated as if there were no remote config.
            autoplayConfig = (AutoplayConfig) JsonUtils.fromJson(config,new TypeToken<AutoplayConfig>(){}.getType());
        }catch (Exception e){
            StatisticsManager.getInstance().reportError("autoplaySpeed "+e.getLocalizedMessage());
        }
        if(autoplayConfig != null){
            AutoplayConfig storedConfig = ReaderSettings.getAutoplayData();

            if(storedConfig == null){
                ReaderSettings.setAutoplayData(autoplayConfig);
            }else{
                // Remote values replace the stored ones, but the user's selectedIndex is carried
                // over.
                autoplayConfig.selectedIndex = storedConfig.selectedIndex;
                ReaderSettings.setAutoplayData(autoplayConfig);
            }
        }else{
            if(ReaderSettings.getAutoplayData() == null){
                ReaderSettings.setAutoplayData((AutoplayConfig) JsonUtils.fromJson("",new TypeToken<AutoplayConfig>(){}.getType()));
            }
        }

        // Reads the config back from ReaderSettings, so the result is built from the stored
        // object.
        autoplayConfig = ReaderSettings.getAutoplayData();
        if(autoplayConfig == null){
            autoplayConfig = (AutoplayConfig) JsonUtils.fromJson("",new TypeToken<AutoplayConfig>(){}.getType());
            ReaderSettings.setAutoplayData(autoplayConfig);
        }

        int delayTime =  autoplayConfig.delayMs;
        int intervalTime = autoplayConfig.intervalMs;
        int speed = 0;
        if(autoplayConfig.speedItems == null || autoplayConfig.speedItems.size() <= 0){
            speed = 15;
        }else{
            // An out-of-range selectedIndex is reset to 0 here, but this method does not save the
            // reset.
            if(autoplayConfig.selectedIndex < 0 || autoplayConfig.selectedIndex >= autoplayConfig.speedItems.size()){
                autoplayConfig.selectedIndex = 0;
            }
            speed = autoplayConfig.speedItems.get(autoplayConfig.selectedIndex).speed;
        }

        // Zero values fall back to speed 15, delay 5000 and interval 2000. Example: delayMs 0 and
        // intervalMs 3000 give delay 5000 and interval 3000.
        if(speed == 0){
            speed = 15;
        }
        if(delayTime == 0){
            delayTime = 5000;
        }
        if(intervalTime == 0){
            intervalTime = 2000;
        }

        // The order is speed, then delay, then interval.
        return new Triple<>(speed, delayTime, intervalTime);
    }
}
