/*
 * Holds one squad member: identity and shirt number, position, birthday, flag and card image URLs,
 * and season and career figures kept as strings. It extends JsonParcelable and exposes a static
 * CREATOR built by that class's creator helper, the name Android's Parcelable mechanism looks up
 * when rebuilding an object. The portrait URL is a public field; all other fields are private, and
 * their getters return them unchanged.
 */
package com.galvimex.sportfive.model.squad;

import com.galvimex.sportfive.model.JsonParcelable;

import java.util.Date;

/** A player of the club's squad with his season and career figures (as display strings). */
public class SquadModel extends JsonParcelable {
    /**
     * Must stay public, static and named CREATOR, because Android finds a Parcelable's creator by
     * that exact name.
     */
    public static final Creator<SquadModel> CREATOR = creator(SquadModel.class);

    /** Portrait URL; one containing "missing" stands for no photo. */
    public String potraitImage;

    /**
     * The player's id, separate from the shirt number below.
     */
    private long id;
    /**
     * The shirt number as an int; getNumberInt returns 0 when it was never set.
     */
    private int number;
    private String name;
    private String firstname;
    private String lastname;
    private String nickname;
    /** "goalie", "defenseman", "mid-fielder" or "forward". */
    private String position;
    /**
     * Null unless filled from outside, so callers formatting it must handle a missing birthday.
     */
    private Date birthday;
    private String nationalityCountryFlag;
    private String urlCardFront;
    private String urlCardBack;
    /**
     * The season figures from here on are strings, returned exactly as received; callers must
     * parse them before doing arithmetic or comparing them as numbers.
     */
    private String matches;
    private String goals;
    private String assists;
    private String yellowCards;
    private String yellowRedCards;
    private String redCards;
    private String minutesPlayed;
    private String substitutionsIn;
    private String substitutionsOut;
    /**
     * Career totals, kept apart from the season figures above.
     */
    private String careerMatches;
    private String careerGoals;

    public long getId() {
        return id;
    }

    public int getNumberInt() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPosition() {
        return position;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getNationalityCountryFlag() {
        return nationalityCountryFlag;
    }

    public String getUrlCardFront() {
        return urlCardFront;
    }

    public String getUrlCardBack() {
        return urlCardBack;
    }

    public String getMatches() {
        return matches;
    }

    /** The season's matches played; same figure as getMatches(). */
    public String getMatchesPlayed() {
        return matches;
    }

    public String getGoals() {
        return goals;
    }

    public String getAssists() {
        return assists;
    }

    public String getYellowCards() {
        return yellowCards;
    }

    public String getYellowRedCards() {
        return yellowRedCards;
    }

    public String getRedCards() {
        return redCards;
    }

    public String getMinutesPlayed() {
        return minutesPlayed;
    }

    public String getSubstitutionsIn() {
        return substitutionsIn;
    }

    public String getSubstitutionsOut() {
        return substitutionsOut;
    }

    public String getCareerMatches() {
        return careerMatches;
    }

    public String getCareerGoals() {
        return careerGoals;
    }
}
