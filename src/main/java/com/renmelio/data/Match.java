/*
 * Holds one match and carries it between components as a Parcelable. writeToParcel and the private
 * Parcel constructor form a pair: the first writes the ints and strings one by one, plus the
 * opponent Team and the goals Vector as Serializable values, and the second reads them back in
 * exactly that order. CREATOR is the entry point the platform uses to rebuild a Match from a
 * Parcel. Any new field needs a matching write and read at the same place in both sequences.
 */
package com.renmelio.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Vector;

/**
 * One match of the club. startDate stays the server's string ("dd-MM-yyyy HH:mm:ss Z"), and
 * callers parse it themselves. isGuest and hasTextversion are "0" or "1". goals stays null until
 * the parser meets a goals list.
 * 
 * Parcelable, because MatcherFragment passes it in its arguments Bundle. The opponent and the
 * goals go into the Parcel as Serializable.
 */
public class Match implements Parcelable
{
	private int id;
	private int step;
	private int round;
	private String startDate;
	private int elapsedTime;
	private String title;
	private String place;
	private String status;
	private String judge;
	private String result;
	private String currentTeamResult;
	private String opponentTeamResult;
	private Team opponentTeam;
	private Vector<Goal> goals;
	private String hasTextversion;
	private String isGuest;
	
	public Match()
	{
	}
	
	/**
	 * The cast of the read Serializable back to Vector<Goal> cannot be checked at run time because
	 * of erasure, hence the suppression.
	 */
	@SuppressWarnings("unchecked")
	private Match(Parcel in)
	{
		// Reads must follow writeToParcel step for step: a Parcel has no field names, so reading
		// one value out of order shifts every later field onto the wrong data.
		id = in.readInt();
		step = in.readInt();
		round = in.readInt();
		startDate = in.readString();
		elapsedTime = in.readInt();
		title = in.readString();
		place = in.readString();
		status = in.readString();
		judge = in.readString();
		result = in.readString();
		currentTeamResult = in.readString();
		opponentTeamResult = in.readString();
		// A null opponent or goals list written as null comes back as null, so a match parsed
		// without goals still has goals == null here.
		opponentTeam = (Team) in.readSerializable();
		goals = (Vector<Goal>) in.readSerializable();
		hasTextversion = in.readString();
		isGuest = in.readString();
	}
	
	@Override
	public int describeContents()
	{
		// 0, since no file descriptors are written into the Parcel.
		return 0;
	}
	
	/**
	 * Writes every field in the order the Parcel constructor reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(id);
		dest.writeInt(step);
		dest.writeInt(round);
		dest.writeString(startDate);
		dest.writeInt(elapsedTime);
		dest.writeString(title);
		dest.writeString(place);
		dest.writeString(status);
		dest.writeString(judge);
		dest.writeString(result);
		dest.writeString(currentTeamResult);
		dest.writeString(opponentTeamResult);
		// Both objects go in through Java serialization, so Team, Goal and the Vector must stay
		// Serializable, or this write throws at run time.
		dest.writeSerializable(opponentTeam);
		dest.writeSerializable(goals);
		dest.writeString(hasTextversion);
		dest.writeString(isGuest);
	}
	
	/**
	 * The platform looks this field up by the name CREATOR, so it must stay public, static and
	 * named this way for Parcel reads of Match to work.
	 */
	public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>()
	{
		@Override
		public Match createFromParcel(Parcel in)
		{
			// Delegates to the private constructor, which reads the fields back in writing order.
			return new Match(in);
		}
		
		@Override
		public Match[] newArray(int size)
		{
			// Gives an array of nulls of the requested size; the platform fills it.
			return new Match[size];
		}
	};
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getStep() {
		return step;
	}
	public void setStep(int step) {
		this.step = step;
	}
	public int getRound() {
		return round;
	}
	public void setRound(int round) {
		this.round = round;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getJudge() {
		return judge;
	}
	public void setJudge(String judge) {
		this.judge = judge;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getCurrentTeamResult() {
		return currentTeamResult;
	}
	public void setCurrentTeamResult(String currentTeamResult) {
		this.currentTeamResult = currentTeamResult;
	}
	public String getOpponentTeamResult() {
		return opponentTeamResult;
	}
	public void setOpponentTeamResult(String opponentTeamResult) {
		this.opponentTeamResult = opponentTeamResult;
	}
	public Team getOpponentTeam() {
		return opponentTeam;
	}
	public void setOpponentTeam(Team opponentTeam) {
		this.opponentTeam = opponentTeam;
	}
	public Vector<Goal> getGoals() {
		return goals;
	}
	public void setGoals(Vector<Goal> goals) {
		this.goals = goals;
	}
	public String getHasTextversion() {
		return hasTextversion;
	}
	public void setHasTextversion(String hasTextversion) {
		this.hasTextversion = hasTextversion;
	}
	public String getIsGuest() {
		return isGuest;
	}
	public void setIsGuest(String isGuest) {
		this.isGuest = isGuest;
	}
}
