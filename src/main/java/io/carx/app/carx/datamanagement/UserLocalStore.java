/*
 * Keeps the app's login state, role flags, user, subuser, customer, car and organization records,
 * journey progress, scores and assorted settings in one Android SharedPreferences file named by
 * SP_NAME. Each setter opens an editor, puts one or more values under fixed string keys and writes
 * them back. Each getter reads a key with a hard-coded default, so a getter called before its
 * setter, or after clearUserData, returns that default instead of failing. Record methods come in
 * pairs (storeUserData with getLoggedInUser, storeSubuser with getStoredSubuser, storeCustomer
 * with getStoredCustomer, storeCarData with getStoreCarData, storeOrganizationData with
 * getOrganizationData) that must agree on key names and value types. getStringData and getIntData
 * read any key directly, including keys that have only a setter here.
 */
package io.carx.app.carx.datamanagement;

import android.content.Context;
import android.content.SharedPreferences;

import io.carx.app.carx.customer.Customer;
import io.carx.app.carx.helpers.Car;
import io.carx.app.carx.helpers.Organization;
import io.carx.app.carx.helpers.Subuser;
import io.carx.app.carx.helpers.User;

public class UserLocalStore
{
    /**
     * Name of the preferences file; getSharedPreferences returns the same instance for the same
     * name within a process, so every UserLocalStore object sees the others' writes.
     */
    public static final String SP_NAME = "userDetails";
    /**
     * The one handle all methods read and edit; it is package-private, so classes in this package
     * can also reach it without going through these methods' key names.
     */
    SharedPreferences userLocalDatabases;

    public UserLocalStore(Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file; the Context itself
        // is not kept, only the preferences handle.
        userLocalDatabases = context.getSharedPreferences(SP_NAME, 0);
    }
    public boolean getUserLoggedIn(){
        // Defaults to false, so a fresh install or a cleared store reads as logged out.
        return userLocalDatabases.getBoolean("loggedIn", false);
    }

    public void setUserLoggedIn(boolean loggedIn)
    {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getter already sees the new value; the setters from setActiveCarxSendData on
        // use commit(), which writes synchronously and returns a success flag these methods
        // ignore.
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putBoolean("loggedIn", loggedIn);
        spEditor.apply();
    }

    public boolean isEngineer()
    {
        // isEngineer and isCustomer are separate flags; nothing here keeps them exclusive, so both
        // can be true or both false.
        return userLocalDatabases.getBoolean("isEngineer", false);
    }

    public void setEngineer(boolean isEngineer)
    {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putBoolean("isEngineer", isEngineer);
        spEditor.apply();
    }

    public boolean isCustomer()
    {
        return userLocalDatabases.getBoolean("isCustomer", false);
    }

    public void setCustomer(boolean isCustomer)
    {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putBoolean("isCustomer", isCustomer);
        spEditor.apply();
    }




    public void storeUserData(User user){
        // All five fields go through one editor and are written together; a null String field
        // removes its key instead of storing null, and getLoggedInUser then reads "" for it.
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        // user_id is stored as an int, so getStringData("user_id") throws ClassCastException; read
        // it with getIntData or getLoggedInUser.
        spEditor.putInt("user_id", user.user_id);
        spEditor.putString("name",user.name);
        spEditor.putString("email",user.email);
        spEditor.putString("mobile",user.mobile);
        spEditor.putString("registration_date",user.registration_date);
        spEditor.apply();
    }

    public void storeCarData(Car car){
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        // car_id is stored as a String, unlike user_id; these unprefixed keys share the file's
        // flat namespace with every other key, so no other method may write "car", "model" or
        // "fuel" with another type.
        spEditor.putString("car_id", car.car_id);
        spEditor.putString("car",car.car);
        spEditor.putString("manufacturer",car.manufacturer);
        spEditor.putString("model",car.model);
        spEditor.putString("fuel",car.fuel);
        spEditor.apply();
    }

    public String getStringData(String key)
    {
        // Returns "" when the key is absent; a key holding a non-String value, such as "user_id",
        // makes SharedPreferences throw ClassCastException.
        return userLocalDatabases.getString(key, "");
    }

    public int getIntData(String key)
    {
        // Returns 0 both for an absent key and for a stored zero, so callers cannot tell them
        // apart; a String key such as "car_id" throws ClassCastException.
        return userLocalDatabases.getInt(key, 0);
    }

    public boolean isActiveCarxSendData(){
        return userLocalDatabases.getBoolean("isActiveCarxSendData", false);
    }

    public void setActiveCarxSendData(boolean isActive){
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putBoolean("isActiveCarxSendData", isActive);
        spEditor.commit();
    }

    public boolean isActiveCarxGpsTracking(){
        return userLocalDatabases.getBoolean("isActiveCarxGpsTracking", false);
    }

    public void setActiveCarxGpsTracking(boolean isActive){
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putBoolean("isActiveCarxGpsTracking", isActive);
        spEditor.commit();
    }

    public boolean isAllAnalytics(){
        // The key is "setAllAnalytics", which setAllAnalytics below writes as well.
        return userLocalDatabases.getBoolean("setAllAnalytics", false);
    }

    public void setAllAnalytics(boolean isActive){
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putBoolean("setAllAnalytics", isActive);
        spEditor.commit();
    }

    public void setAlljs(String js){
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        // Stored under "js" with no matching typed getter here; getStringData("js") reads it back.
        spEditor.putString("js", js);
        spEditor.commit();
    }


    public boolean isActiveHighPerformance(){
        // Backed by "isActiveHighPerformance", a different key from the "HighPerformance" entry
        // behind setHighPerformance and getHighPerformance, so the two flags change independently.
        return userLocalDatabases.getBoolean("isActiveHighPerformance", false);
    }

    public void setActiveHighPerformance(boolean isActive){
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putBoolean("isActiveHighPerformance", isActive);
        spEditor.commit();
    }


    public boolean isActiveCarxService(){
        return userLocalDatabases.getBoolean("isActiveCarxService", false);
    }

    public void setJourney(boolean isActive){
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        // Shares "isjourney" with getJourney; the wait flag below lives under its own
        // "journeywait" key and is not changed by this call.
        spEditor.putBoolean("isjourney", isActive);
        spEditor.commit();
    }

    public boolean getJourney(){
        return userLocalDatabases.getBoolean("isjourney", false);
    }


    public void setJourneyWait(boolean isActive){
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putBoolean("journeywait", isActive);
        spEditor.commit();
    }

    public boolean isJourneyWait(){
        return userLocalDatabases.getBoolean("journeywait", false);
    }

    public void setActiveCarxService(boolean isActive){
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putBoolean("isActiveCarxService", isActive);
        spEditor.commit();
    }

    public int getSubuserkey(){
        // Reads the "key" entry that storeSubuser writes from subuser.key, so it equals
        // getStoredSubuser().key, and 0 when no subuser has been stored.
        return userLocalDatabases.getInt("key", 0);
    }


    public void setNormalization(int normalization){
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putInt("normalization", normalization);
        spEditor.commit();
    }

    public int getNormalization(){
        // The default is 1, not 0, so an unset or cleared normalization reads as 1.
        return userLocalDatabases.getInt("normalization", 1);
    }

    public boolean getBackgroundLogging() {
        return userLocalDatabases.getBoolean("backgroundlogging", false);
    }
    public void setBackgroundLogging(boolean isActive) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putBoolean("backgroundlogging", isActive);
        spEditor.commit();
    }





    public boolean getManualJourney(){
        // The manual journey flag ("manualjourney") and its status ("mjs") are independent keys;
        // setting one leaves the other as it was.
        return userLocalDatabases.getBoolean("manualjourney", false);
    }

    public void setManualJourney(boolean isManual){
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putBoolean("manualjourney", isManual);
        spEditor.commit();
    }

    public boolean getManualJourneyStatus(){
        return userLocalDatabases.getBoolean("mjs", false);
    }

    public void setManualJourneyStatus(boolean isManualStatus){
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putBoolean("mjs", isManualStatus);
        spEditor.commit();
    }



    public void clearUserData()
    {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        // clear() drops every key in the file, not only user data: login and role flags, journey
        // state, scores and organization data all go. Afterwards each getter returns its default,
        // for example getNormalization gives 1 and getAnalytics gives the five-zero string.
        // commit() finishes the clear on disk before returning.
        spEditor.clear();
        spEditor.commit();
    }

    public Subuser getStoredSubuser()
    {
        int  key;
        String  name, mobile, slot, additional;
        // When nothing is stored this builds a Subuser with key 0 and empty strings rather than
        // returning null, so callers must test those values to know whether a subuser exists.
        key     =  userLocalDatabases.getInt("key", 0);
        name    =  userLocalDatabases.getString("subuser_name", "");
        mobile  =  userLocalDatabases.getString("subuser_mobile", "");
        slot    =  userLocalDatabases.getString("subuser_slot", "");
        additional   =  userLocalDatabases.getString("subuser_additional", "");
        return new Subuser(key, name, mobile, slot, additional);
    }

    public void storeSubuser(Subuser subuser)
    {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        // The key goes to the unprefixed "key" entry while the strings carry a "subuser_" prefix;
        // getStoredSubuser and getSubuserkey depend on exactly these names.
        spEditor.putInt("key", subuser.key);
        spEditor.putString("subuser_name",subuser.name);
        spEditor.putString("subuser_mobile",subuser.mobile);
        spEditor.putString("subuser_slot",subuser.slot);
        spEditor.putString("subuser_additional",subuser.additional);
        spEditor.commit();
    }




    public Customer getStoredCustomer()
    {
        String name, mobile, completedSessions, remainingSessions, courseStatus, startDate, endDate, upcomingSession;

        name                =  userLocalDatabases.getString("customer_name", "");
        mobile              =  userLocalDatabases.getString("customer_mobile", "");
        // endDate is read before startDate, but the constructor call below passes startDate then
        // endDate; only that argument order has to match Customer's parameters.
        endDate             =  userLocalDatabases.getString("customer_endDate", "");
        startDate           =  userLocalDatabases.getString("customer_startDate", "");
        completedSessions   =  userLocalDatabases.getString("customer_completedSessions", "");
        remainingSessions   =  userLocalDatabases.getString("customer_remainingSessions", "");
        courseStatus        =  userLocalDatabases.getString("customer_courseStatus", "");
        upcomingSession     =  userLocalDatabases.getString("customer_upcomingSession", "");
        return new Customer(name, mobile, startDate, endDate, completedSessions, remainingSessions, courseStatus, upcomingSession);
    }

    public void storeCustomer(Customer customer)
    {
        // The puts run in a different order than getStoredCustomer reads them; only the key names
        // must match, and all eight values are written together by the single commit.
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putString("customer_name", customer.name);
        spEditor.putString("customer_mobile", customer.mobile);
        spEditor.putString("customer_completedSessions",customer.completedSessions);
        spEditor.putString("customer_remainingSessions",customer.remainingSessions);
        spEditor.putString("customer_courseStatus",customer.courseStatus);
        spEditor.putString("customer_startDate",customer.startDate);
        spEditor.putString("customer_endDate",customer.endDate);
        spEditor.putString("customer_upcomingSession", customer.upcomingSession);
        spEditor.commit();
    }

    public void storeOrganizationData(String name, String orgKey)
    {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        // Name and key are written in one commit, so both are present together or absent together.
        spEditor.putString("org_name", name);
        spEditor.putString("org_key", orgKey);
        spEditor.commit();
    }

    public Organization getOrganizationData(){

        // Each value falls back to its own default, "CarX User" or "YOUR_ORG_KEY", which is what a
        // fresh or cleared store returns.
        return new Organization(userLocalDatabases.getString("org_name", "CarX User"), userLocalDatabases.getString("org_key", "YOUR_ORG_KEY"));
    }

    public Car getStoreCarData()
    {
        String car_id, car, manufacturer, model, fuel;
        // Reads the keys storeCarData writes, with "" for any missing one; with nothing stored
        // this yields a Car whose fields are all empty.
        car_id = userLocalDatabases.getString("car_id", "");
        car = userLocalDatabases.getString("car", "");
        manufacturer = userLocalDatabases.getString("manufacturer", "");
        model = userLocalDatabases.getString("model", "");
        fuel = userLocalDatabases.getString("fuel", "");
        return new Car(car_id, car, manufacturer, model, fuel);
    }


    public User getLoggedInUser(){
        int user_id;
        String name,email,mobile, registration_date;
        // The User is built without checking the "loggedIn" flag; with nothing stored it has
        // user_id 0 and empty strings, so callers should check getUserLoggedIn first.
        user_id=userLocalDatabases.getInt("user_id", 0);
        name=userLocalDatabases.getString("name","");
        email=userLocalDatabases.getString("email","");
        mobile=userLocalDatabases.getString("mobile","");
        registration_date=userLocalDatabases.getString("registration_date","");
        return new User(user_id,name,email,mobile,registration_date);
    }

    public void setNextSubUser(int i) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        // Writes an int under "subuser", a different entry from the "key" used by storeSubuser and
        // getSubuserkey, so it does not change getSubuserkey's result.
        spEditor.putInt("subuser", i);
        spEditor.commit();
    }

    public void storeRank(String rank) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putString("rank", rank);
        spEditor.commit();
    }

    public void storeAnalytics(String analytics) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putString("analytics", analytics);
        spEditor.commit();
    }
    public String getRank(){
        // Until storeRank is called this returns the literal default text, trailing space
        // included.
        return userLocalDatabases.getString("rank", "Global Rank: NA ");
    }

    public String getAnalytics(){
        // The default is five comma-separated zeros, so a caller that splits on commas gets five
        // fields even before storeAnalytics has run.
        return userLocalDatabases.getString("analytics", "0,0,0,0,0");
    }

    public void setConfidence(int value, int value2, int value3) {

        // The three values go to "confidence1" to "confidence3" in one commit; setOldConfidence
        // writes the separate "confidence" key. getIntData reads them back.
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putInt("confidence1", value);
        spEditor.putInt("confidence2", value2);
        spEditor.putInt("confidence3", value3);
        spEditor.commit();

    }

    public void setOldConfidence(int value) {

        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putInt("confidence", value);
        spEditor.commit();

    }

    public boolean getAutoDetectionStatus() {
        // The auto-detection flag is stored under the short key "ats", defaulting to false.
        return userLocalDatabases.getBoolean("ats", false);
    }


    public void setAutoDetectionStatus(boolean isActive){
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putBoolean("ats", isActive);
        spEditor.commit();
    }

    public boolean getCalenderStatus() {
        return userLocalDatabases.getBoolean("getCalenderStatus", false);
    }

    public void setgetCalenderStatus(boolean result) {

        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        // Writes the same "getCalenderStatus" key that getCalenderStatus reads.
        spEditor.putBoolean("getCalenderStatus", result);
        spEditor.commit();
    }

    public int getJourneyId() {
        return userLocalDatabases.getInt("journey_id", 0);
    }


    public void saveJourneyId(int id) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putInt("journey_id", id);
        spEditor.commit();

    }

    public long getJourneyStartTime() {
        // Times are stored as longs, so they must be read with getLong;
        // getIntData("journeystarttime") would throw ClassCastException. Returns 0 when no start
        // time has been saved.
        return userLocalDatabases.getLong("journeystarttime", 0l);
    }


    public void saveJourneyStartTime(long time) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putLong("journeystarttime", time);
        spEditor.commit();

    }

    public long getJourneyWaitTime() {
        return userLocalDatabases.getLong("journeywaittime", 0l);
    }


    public void saveJourneyWaitTime(long time) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putLong("journeywaittime", time);
        spEditor.commit();
    }

    public void saveJourneyEndTime(long time) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        // Keys are case-sensitive and this one is "JourneyEndTime", unlike the lowercase
        // "journeystarttime" and "journeywaittime", so callers should go through these methods
        // rather than retyping names.
        spEditor.putLong("JourneyEndTime", time);
        spEditor.commit();
    }

    public long getJourneyEndTime() {
        return userLocalDatabases.getLong("JourneyEndTime", 0l);
    }

    public String getJourneyDistance() {
        // Distance is kept as a String defaulting to "0", whereas speed below is a float.
        return userLocalDatabases.getString("journeydistance", "0");
    }

    public void saveJourneyDistance(String distance) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putString("journeydistance", distance);
        spEditor.commit();
    }

    public float getJourneySpeed() {
        // The int default 0 is widened to 0.0f for getFloat.
        return userLocalDatabases.getFloat("journeyspeed", 0);
    }

    public void saveJourneySpeed(float speed) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putFloat("journeyspeed", speed);
        spEditor.commit();
    }

    public int getSelectedJourneyId() {
        return userLocalDatabases.getInt("SelectedJourneyId", 0);
    }

    public void saveSelectedJourneyId(int journeyId) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putInt("SelectedJourneyId", journeyId);
        spEditor.commit();
    }

    public void saveJourneyStartTimeinString(String startTime) {
        // This String start time is separate from the long written by saveJourneyStartTime; they
        // are saved by different calls, so nothing here keeps them consistent.
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putString("JourneyStartTimeinString", startTime);
        spEditor.commit();
    }

    public String getJourneyStartTimeinString() {
        return userLocalDatabases.getString("JourneyStartTimeinString", "");
    }

    public int getEffecitiveScore() {
        // Each of the four scores sits under its own int key and reads 0 until saved.
        return userLocalDatabases.getInt("EffecitiveScore", 0);
    }


    public void saveEffecitiveScore(int effecitiveScore) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putInt("EffecitiveScore", effecitiveScore);
        spEditor.commit();
    }

    public int getFocusScore() {
        return userLocalDatabases.getInt("FocusScore", 0);
    }


    public void saveFocusScore(int focusScore) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putInt("FocusScore", focusScore);
        spEditor.commit();
    }

    public int getControlScore() {
        return userLocalDatabases.getInt("ControlScore", 0);
    }


    public void saveControlScore(int controlScore) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putInt("ControlScore", controlScore);
        spEditor.commit();
    }

    public int getSpeedScore() {
        return userLocalDatabases.getInt("SpeedScore", 0);
    }


    public void saveSpeedScore(int speedScore) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putInt("SpeedScore", speedScore);
        spEditor.commit();
    }

    public boolean getJourneyRecord() {
        return userLocalDatabases.getBoolean("JourneyRecord", false);
    }

    public void saveJourneyRecord(boolean result) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putBoolean("JourneyRecord", result);
        spEditor.commit();
    }

    public void createHistoryStart(String start) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        // The history start and end strings have no typed getters here;
        // getStringData("createHistoryStart") and getStringData("createHistoryEnd") read them.
        spEditor.putString("createHistoryStart", start);
        spEditor.commit();

    }
    public void createHistoryEnd(String end) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putString("createHistoryEnd", end);
        spEditor.commit();

    }

    public void saveSelectedSubProfile(int key) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        // The selected sub-profile is its own int entry, independent of the "key" written by
        // storeSubuser.
        spEditor.putInt("SelectedSubProfile", key);
        spEditor.commit();

    }

    public String getSelectedVehicle() {
        return userLocalDatabases.getString("SelectedVehicle", "");

    }
    public void saveSelectedVehicle(String model) {
        SharedPreferences.Editor spEditor  = userLocalDatabases.edit();
        spEditor.putString("SelectedVehicle", model);
        spEditor.commit();

    }

    public int getSelectedSubProfile() {
        return userLocalDatabases.getInt("SelectedSubProfile", 0);

    }

    public void saveWeatherData(String weatherData) {
        SharedPreferences.Editor editor = userLocalDatabases.edit();
        editor.putString("WeatherData", weatherData);
        editor.commit();
    }
    public String getWeatherData() {
        userLocalDatabases.edit();
        // Returns "" when no weather data has been saved.
        return userLocalDatabases.getString("WeatherData", "");
    }

    public String getCurrentSpeed() {
        return userLocalDatabases.getString("CurrentSpeed", "0");
    }
    public void saveCurrentSpeed(String data) {
        SharedPreferences.Editor editor = userLocalDatabases.edit();
        editor.putString("CurrentSpeed", data);
        editor.commit();
    }

    public String getEngineerName() {
        // Engineer name, engineer mobile and organization email default to "0" rather than "", so
        // callers testing for an unset value must compare with "0".
        return userLocalDatabases.getString("EngineerName", "0");
    }
    public void saveEngineerName(String data) {
        SharedPreferences.Editor editor = userLocalDatabases.edit();
        editor.putString("EngineerName", data);
        editor.commit();
    }

    public String getEngineerMobile() {
        return userLocalDatabases.getString("EngineerMobile", "0");
    }

    public void saveEngineerMobile(String data) {
        SharedPreferences.Editor editor = userLocalDatabases.edit();
        editor.putString("EngineerMobile", data);
        editor.commit();
    }

    public String getOrgEmail() {
        return userLocalDatabases.getString("OrgEmail", "0");
    }


    public void saveOrgEmail(String data) {
        SharedPreferences.Editor editor = userLocalDatabases.edit();
        editor.putString("OrgEmail", data);
        editor.commit();
    }

    public boolean getOtpConfirmation() {

        // Defaults to false until setOtpConfirmation stores a result.
        return userLocalDatabases.getBoolean("OtpConfirmation", false);
    }

    public void setOtpConfirmation(boolean result) {
        SharedPreferences.Editor editor = userLocalDatabases.edit();
        editor.putBoolean("OtpConfirmation", result);
        editor.commit();
    }
    public void setHighPerformance(boolean value) {
        SharedPreferences.Editor editor = userLocalDatabases.edit();
        editor.putBoolean("HighPerformance", value);
        editor.commit();
    }
    public boolean getHighPerformance() {
        return userLocalDatabases.getBoolean("HighPerformance", false);
    }

    public boolean isConnectedToserver() {
        // Defaults to false, so until setConnectedToserver(true) is called the store reports no
        // server connection.
        return userLocalDatabases.getBoolean("isConnectedToserver", false);
    }

    public void setConnectedToserver(boolean b) {
        SharedPreferences.Editor editor = userLocalDatabases.edit();
        editor.putBoolean("isConnectedToserver", b);
        editor.commit();
    }


}
