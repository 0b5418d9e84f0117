// Stand-in for the host game: the server's scoreboard, offered as both generations of the game's score API call it.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    /** Scores by objective name, then holder name. */
    private final Map<String, Map<String, Score>> scores = new LinkedHashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }
    public Objective m_83477_(String name) { return getObjective(name); }

    public Collection<Objective> getObjectives() { return objectives.values(); }

    public Objective addObjective(String name, ObjectiveCriteria criteria, Component display, ObjectiveCriteria.RenderType render) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective o = new Objective(name, criteria, display);
        objectives.put(name, o);
        return o;
    }
    public Objective m_83436_(String name, ObjectiveCriteria criteria, Component display, ObjectiveCriteria.RenderType render) {
        return addObjective(name, criteria, display, render);
    }

    public void removeObjective(Objective objective) {
        objectives.remove(objective.getName());
        scores.remove(objective.getName());
    }
    public void m_83502_(Objective objective) { removeObjective(objective); }

    public Score getOrCreatePlayerScore(String holder, Objective objective) {
        return scores.computeIfAbsent(objective.getName(), k -> new LinkedHashMap<>()).computeIfAbsent(holder, k -> new Score());
    }
    public Score m_83471_(String holder, Objective objective) { return getOrCreatePlayerScore(holder, objective); }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        List<PlayerScoreEntry> out = new ArrayList<>();
        scores.getOrDefault(objective.getName(), Map.of()).forEach((holder, s) -> out.add(new PlayerScoreEntry(holder, s.getScore())));
        return out;
    }
}
