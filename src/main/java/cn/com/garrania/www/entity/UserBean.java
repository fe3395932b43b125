/*
 * Keeps the logged-in user's profile and meter list and saves it to, and restores it from,
 * SharedPreferences. The SharedPreferences constructor reads eight string keys plus a JSON string
 * under Meters, and toSaveXML writes the same keys back, so the two must be changed together. The
 * meter list goes through Gson: SceneList2String turns it into a JSON array of ItemGas objects,
 * and String2SceneList rebuilds ItemGas objects from that text.
 */
package cn.com.garrania.www.entity;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserBean {
    private String userid;

    private String username;

    private String UserRealName;

    private String mobile;

    private String usericon;

    private String totalscore;

    private String Email;

    private String accountnumber;

    public String getUserRealName() {
        return UserRealName;
    }

    public void setUserRealName(String userRealName) {
        UserRealName = userRealName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    /**
     * Both the no-argument and the SharedPreferences constructors start this as an empty list;
     * only the full constructor and setMeters can make it null.
     */
    private List<ItemGas> Meters;

    public UserBean() {
        Meters = new ArrayList<ItemGas>();
    }

    /**
     * Missing keys fall back to the empty string, so a fresh install gives a profile of empty
     * strings with no meters.
     */
    public UserBean(SharedPreferences userSPF) {
        Meters = new ArrayList<ItemGas>();
        username = userSPF.getString("username", "");
        userid = userSPF.getString("userid", "");
        UserRealName = userSPF.getString("UserRealName", "");
        mobile = userSPF.getString("mobile", "");
        usericon = userSPF.getString("usericon", "");
        totalscore = userSPF.getString("totalscore", "");
        Email = userSPF.getString("Email", "");
        accountnumber = userSPF.getString("accountnumber", "");

        try {
            // An empty or absent Meters string keeps the empty list. A malformed string can leave
            // a partly filled list from String2SceneList, and a Gson runtime error is caught here
            // and leaves the list empty, so a corrupt value never stops the profile from loading.
            if (!userSPF.getString("Meters", "").equals(""))
                Meters = String2SceneList(userSPF.getString("Meters", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public UserBean(String userid, String username, String userRealName, String mobile, String usericon, String totalscore, String email, String accountnumber, List<ItemGas> meters) {
        this.userid = userid;
        this.username = username;
        UserRealName = userRealName;
        this.mobile = mobile;
        this.usericon = usericon;
        this.totalscore = totalscore;
        Email = email;
        this.accountnumber = accountnumber;
        Meters = meters;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public String getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(String totalscore) {
        this.totalscore = totalscore;
    }

    public String getAccountnumber() {
        return accountnumber;
    }

    public void setAccountnumber(String accountnumber) {
        this.accountnumber = accountnumber;
    }

    public List<ItemGas> getMeters() {
        return Meters;
    }

    public void setMeters(List<ItemGas> meters) {
        Meters = meters;
    }


    public void toSaveXML(SharedPreferences userSPF) {
        // Each key gets its own edit and commit, which is a separate synchronous write to disk. By
        // the SharedPreferences contract, putting a null string removes the key, so a null field
        // reads back later as the empty-string default.
        userSPF.edit().putString("userid", getUserid()).commit();
        userSPF.edit().putString("username", getUsername()).commit();
        userSPF.edit().putString("UserRealName", getUserRealName()).commit();
        userSPF.edit().putString("mobile", getMobile()).commit();
        userSPF.edit().putString("usericon", getUsericon()).commit();
        userSPF.edit().putString("totalscore", getTotalscore()).commit();
        userSPF.edit().putString("Email", getEmail()).commit();
        userSPF.edit().putString("accountnumber", getAccountnumber()).commit();
        try {
            // An empty list is written too, so meters removed since the last save do not come back.
            if (getMeters() != null)
                userSPF.edit().putString("Meters", SceneList2String(getMeters())).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson writes each ItemGas under its field names and by default leaves out null fields; for
     * example one meter with only MeterNO set becomes an array holding one object with the single
     * key MeterNO.
     */
    private String SceneList2String(List<ItemGas> SceneList) {
        Gson gson = new Gson();
        return gson.toJson(SceneList);
    }

    @SuppressWarnings("null")
    private List String2SceneList(String SceneListString) {
        List<ItemGas> SceneList = null;
        try {
            SceneList = new ArrayList<ItemGas>();
            JSONArray ja = new JSONArray(SceneListString);
            ItemGas itemGas;
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonObject jbt;
            for (int i = 0; i < ja.length(); i++) {
                // Each org.json element is turned back into text and parsed again as a Gson
                // JsonObject so that Gson can map it onto ItemGas; keys with no matching field are
                // ignored, and missing keys leave their fields null.
                jbt = (JsonObject) parser.parse(ja.getJSONObject(i).toString());
                itemGas = gson.fromJson(jbt, ItemGas.class);
                SceneList.add(itemGas);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return SceneList;
    }

}
