// Stand-in for the host game: one score holder's score on an objective; a locked trigger score can't be triggered.
package net.minecraft.world.scores;

public class Score {
    private int score;
    private boolean locked = true;

    public int getScore() { return score; }
    public int m_83400_() { return getScore(); }

    public void setScore(int score) { this.score = score; }
    public void m_83402_(int score) { setScore(score); }

    public boolean isLocked() { return locked; }
    public boolean m_83407_() { return isLocked(); }

    public void setLocked(boolean locked) { this.locked = locked; }
    public void m_83398_(boolean locked) { setLocked(locked); }
}
