/*
 * Wraps one private SharedPreferences file, carxSdkSp, as typed getters and setters for the user
 * profile, status flags, trip and journey ids, counters, timestamps and last coordinates. Each
 * value lives under its own string key, and a getter and its setter meet only if they use the same
 * literal key. Reads fall back to a fixed default when a key is absent. Instances built from any
 * Context open the same file, so a value written through one is visible through the others.
 */
package io.carx.app.carxsdk.datamanagement;

import android.content.Context;
import android.content.SharedPreferences;

import io.carx.app.carxsdk.helpers.CarXUser;

public class CarXLibraryLocalStore {
    public static final String SP_NAME = "carxSdkSp";
    /**
     * Handle to the preferences file, set once in the constructor and used by every method.
     */
    SharedPreferences userLocalDatabases;

    public CarXLibraryLocalStore(Context context) {
        // Mode 0 is MODE_PRIVATE, so the file can be opened only by this app.
        userLocalDatabases = context.getSharedPreferences(SP_NAME, 0);
    }

    public boolean getConnectStatus() {
        // Returns false when the flag was never written or after clearUserData.
        boolean status = userLocalDatabases.getBoolean("ConnectStatus", false);
        return status;
    }

    public void setConnectStatus(boolean connectStatus) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("ConnectStatus", connectStatus);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        spEditor.apply();
    }

    public boolean getOTPStatus() {
        // The stored key is getOTPStatus, not the method name; setOTPStatus must write the same
        // literal for reads to see it.
        boolean status = userLocalDatabases.getBoolean("getOTPStatus", false);
        return status;
    }

    public void setOTPStatus(boolean otpStatus) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("getOTPStatus", otpStatus);
        spEditor.apply();
    }

    public boolean isActiveCarxService() {
        return userLocalDatabases.getBoolean("setActiveCarxService", false);
    }

    public void setActiveCarxService(boolean isActive) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("setActiveCarxService", isActive);
        spEditor.apply();
    }

    public boolean getComingFromLive() {
        return userLocalDatabases.getBoolean("comingFromLive", false);
    }

    public void setComingFromLive(boolean isActive) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("comingFromLive", isActive);
        spEditor.apply();
    }

    public boolean isActiveCarxDetection() {
        // Key spelling setActiveCarxdetect, with a lower-case d, must match setActiveCarxDetection
        // exactly, or reads stay false.
        return userLocalDatabases.getBoolean("setActiveCarxdetect", false);
    }

    public void setActiveCarxDetection(boolean isActive) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("setActiveCarxdetect", isActive);
        spEditor.apply();
    }

    public boolean isActiveCarxSendJsonData() {
        return userLocalDatabases.getBoolean("setActiveCarxSendJsonData", false);
    }

    public void setActiveCarxSendJsonData(boolean isActive) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("setActiveCarxSendJsonData", isActive);
        spEditor.apply();
    }

    public void storeUserData(CarXUser user) {
        // All five profile fields go into one edit, so they are applied together.
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        // A null field passed to putString removes that key, so getUserData later returns an empty
        // string for it.
        spEditor.putString("name", user.name);
        spEditor.putString("vehicle", user.vehicle);
        spEditor.putString("mobile", user.mobile);
        spEditor.putString("key", user.key);
        spEditor.putString("org_key", user.org_key);
        spEditor.apply();

    }

    public CarXUser getUserData() {
        // Absent keys read as empty strings, so every field of the returned CarXUser is non-null;
        // a new object is built on each call.
        String name = userLocalDatabases.getString("name", "");
        String vehicle = userLocalDatabases.getString("vehicle", "");
        String mobile = userLocalDatabases.getString("mobile", "");
        String key = userLocalDatabases.getString("key", "");
        String org_key = userLocalDatabases.getString("org_key", "");
        CarXUser carXUser = new CarXUser(name, vehicle, mobile, key, org_key);

        return carXUser;
    }

    public int getSubuserkey() {
        // Returns 0 when no key was saved, which cannot be told apart from a saved value of 0.
        return userLocalDatabases.getInt("subuserkey", 0);
    }

    public void saveSubuserkey(int key) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putInt("subuserkey", key);
        // From here on the setters use commit(), which writes to disk synchronously on the calling
        // thread; its boolean success result is ignored.
        spEditor.commit();
    }

    public int getJourneyId() {
        return userLocalDatabases.getInt("journey_id", 0);
    }

    public void saveJourneyId(int journey_id) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putInt("journey_id", journey_id);
        spEditor.commit();
    }

    public boolean getManualJourney() {
        return userLocalDatabases.getBoolean("manualjourney", false);
    }

    public void setManualJourney(boolean manualJourney) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("manualjourney", manualJourney);
        spEditor.commit();
    }

    public String getVerificationMethod() {
        // Defaults to the string NoVerification, not an empty string, when no method was set.
        return userLocalDatabases.getString("VerificationMethod", "NoVerification");
    }

    public void setVerificationMethod(String verificationMethod) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putString("VerificationMethod", verificationMethod);
        spEditor.commit();
    }

    public String getComplianceInfo() {
        return userLocalDatabases.getString("ComplianceInfo", "");
    }

    public void setComplianceInfo(String complianceInfo) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putString("ComplianceInfo", complianceInfo);
        spEditor.commit();
    }

    public boolean isActiveCarxGpsTracking() {
        return userLocalDatabases.getBoolean("isActiveCarxGpsTracking", false);
    }

    public void setActiveCarxGpsTracking(boolean isActive) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("isActiveCarxGpsTracking", isActive);
        spEditor.commit();
    }

    public void setCurrentLat(float lat) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        // Coordinates are kept as float, about seven significant digits: a longitude of 77.5945627
        // comes back near 77.59456, losing the last digits.
        spEditor.putFloat("CurrentLat", lat);
        spEditor.commit();
    }

    public void setCurrentLng(float lng) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putFloat("CurrentLng", lng);
        spEditor.commit();
    }

    public float getCurrentLat() {
        // Returns 0 when unset, the same as a real reading on the equator, so an unset position is
        // not distinguishable from latitude 0.
        return userLocalDatabases.getFloat("CurrentLat", 0);
    }

    public float getCurrentLng() {
        return userLocalDatabases.getFloat("CurrentLng", 0);
    }

    public void setPickDropCounter(int pickDropCounter) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        // The counter is stored exactly as given; any increment is done by reading with
        // getPickDropCounter, adding, and writing back here.
        spEditor.putInt("PickDropCounter", pickDropCounter);
        spEditor.commit();
    }

    public int getPickDropCounter() {
        return userLocalDatabases.getInt("PickDropCounter", 0);
    }

    public void setCompCounter(int compCounter) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putInt("CompCounter", compCounter);
        spEditor.commit();
    }

    public int getCompCounter() {
        return userLocalDatabases.getInt("CompCounter", 0);
    }

    public boolean isActiveCarxLiveService() {
        return userLocalDatabases.getBoolean("isActiveCarxLiveService", false);
    }

    public void setActiveCarxLiveService(boolean isActive) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("isActiveCarxLiveService", isActive);
        spEditor.commit();
    }

    public boolean isInbetweenTrip() {
        return userLocalDatabases.getBoolean("isInbetweenTrip", false);
    }

    public void setInbetweenTrip(boolean isActive) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("isInbetweenTrip", isActive);
        spEditor.commit();
    }

    public void setJourneyWait(boolean journeyWaitTime) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        // The journeywait flag is kept apart from the journeywaittime value below; setting one
        // does not change the other.
        spEditor.putBoolean("journeywait", journeyWaitTime);
        spEditor.commit();
    }

    public boolean isJourneyWait() {
        return userLocalDatabases.getBoolean("journeywait", false);
    }

    public long getJourneyWaitTime() {
        // Unset reads as 0; the unit is whatever the caller passed to saveJourneyWaitTime.
        return userLocalDatabases.getLong("journeywaittime", 0);
    }

    public void saveJourneyWaitTime(long journeyWaitTime) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putLong("journeywaittime", journeyWaitTime);
        spEditor.commit();
    }

    public boolean getJourneyStatus() {
        boolean status = userLocalDatabases.getBoolean("JourneyStatus", false);
        return status;
    }

    public void setJourneyStatus(boolean journeyStatus) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("JourneyStatus", journeyStatus);
        spEditor.commit();
    }

    public boolean getliveStatus() {
        // Key is getliveStatus with a lower-case l, matching the literal in setliveStatus.
        boolean status = userLocalDatabases.getBoolean("getliveStatus", false);
        return status;
    }

    public void setliveStatus(boolean liveStatus) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("getliveStatus", liveStatus);
        spEditor.commit();
    }

    public boolean getAllButtonStatus() {
        boolean status = userLocalDatabases.getBoolean("getAllButtonStatus", false);
        return status;
    }

    public void setAllButtonStatus(boolean allButtonStatus) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("getAllButtonStatus", allButtonStatus);
        spEditor.commit();
    }

    public int getLiveTripId() {
        // Returns 0 when no live trip id was saved.
        return userLocalDatabases.getInt("LiveTripId", 0);
    }

    public void saveLiveTripId(int tripId) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putInt("LiveTripId", tripId);
        spEditor.commit();
    }

    public boolean getDutyStatus() {
        boolean duty = userLocalDatabases.getBoolean("DutyStatus", false);
        return duty;
    }

    public void setDutyStatus(boolean dutyStatus) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("DutyStatus", dutyStatus);
        spEditor.commit();
    }

    public boolean getHighPerformance() {
        return userLocalDatabases.getBoolean("HighPerformance", false);
    }

    public void setHighPerformance(boolean HighPerformance) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putBoolean("HighPerformance", HighPerformance);
        spEditor.commit();
    }

    public long getJourneyStartTime() {
        // Returns 0 when no start time was saved.
        return userLocalDatabases.getLong("journeystarttime", 0);
    }

    public void saveJourneyStartTime(long journeyStartTime) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putLong("journeystarttime", journeyStartTime);
        spEditor.commit();
    }

    public String getStringData(String key) {
        // Generic read by any key, defaulting to an empty string; SharedPreferences throws
        // ClassCastException when the key holds another type, for example
        // getStringData("journey_id") after saveJourneyId.
        return userLocalDatabases.getString(key, "");
    }

    public int getIntData(String key) {
        // Defaults to 0; the same type rule applies, so reading a string key such as name here
        // throws.
        return userLocalDatabases.getInt(key, 0);
    }

    public boolean isActiveHighPerformance() {
        return userLocalDatabases.getBoolean("isActiveHighPerformance", false);
    }

    public void setActiveHighPerformance(boolean isActive) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        // Key isActiveHighPerformance is separate from HighPerformance used by getHighPerformance,
        // so the two flags are stored and read independently.
        spEditor.putBoolean("isActiveHighPerformance", isActive);
        spEditor.commit();
    }

    public void clearUserData() {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        // clear() removes every key in carxSdkSp, not only the profile: flags, ids, counters and
        // coordinates all revert to their getter defaults, for example getActivePlannedTrip
        // returns -5 and getVerificationMethod returns NoVerification.
        spEditor.clear();
        spEditor.commit();
    }

    public void setActivePlannedTrip(int activePlannedTrip) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putInt("setActivePlannedTrip", activePlannedTrip);
        spEditor.commit();
    }

    public int getActivePlannedTrip() {
        // Unset reads as -5 rather than 0, so a stored trip id of 0 can be told apart from no
        // planned trip ever being chosen.
        return userLocalDatabases.getInt("setActivePlannedTrip", -5);
    }

    public void setPlannedTrip(int tripId) {
        SharedPreferences.Editor spEditor = userLocalDatabases.edit();
        spEditor.putInt("setPlannedTrip", tripId);
        spEditor.commit();
    }

    public int getPlannedTrip() {
        // Uses the key setPlannedTrip, separate from setActivePlannedTrip, and defaults to 0
        // instead of -5.
        return userLocalDatabases.getInt("setPlannedTrip", 0);
    }
}
