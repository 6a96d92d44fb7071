/*
 * Holds one leaderboard entry's rank, score and nickname as strings.
 */
package com.lannolor.motor;

public class LeaderboardRow {
	String rank;
	String score;
	String nickname;

	public LeaderboardRow(String rank, String score, String nickname) {
		this.rank = rank;
		this.score = score;
		this.nickname = nickname;

	}
}
