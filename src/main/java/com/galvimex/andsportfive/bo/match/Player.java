package com.galvimex.andsportfive.bo.match;

/** A player of a match line-up. Starters have a position and a formation slot (1 = goalkeeper). */
public class Player {
    public long id;
    /** "starter" or "substitute". */
    public String status;
    /** "Goalkeeper", "Defender", "Midfielder", "Forward"; null on the bench. */
    public String position;
    public String image;
    public int shirt;
    public String name;
    public String lastname;
    public int formation;
    private String nickname;

    public String getNickname() {
        return nickname != null ? nickname : lastname;
    }

    public boolean isStarter() {
        return !"substitute".equals(status);
    }
}
