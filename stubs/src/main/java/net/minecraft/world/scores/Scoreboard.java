// Stand-in for the host game: the server's scoreboard, offered as both generations of the game's score API call it;
// kept with the world as {Objectives:[{Name:..,CriteriaName:..}],PlayerScores:[{Name:..,Objective:..,Score:..}]}.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    /** Scores by objective name, then holder name. */
    private final Map<String, Map<String, Score>> scores = new LinkedHashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }
    public Objective m_83477_(String name) { return getObjective(name); }

    public Collection<Objective> getObjectives() { return objectives.values(); }

    /**
     * The render type argument is dropped here, unlike the game, whose objective keeps it.
     */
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

    /** The objectives and scores as the world keeps them. */
    public CompoundTag save() {
        ListTag objectiveList = new ListTag(), scoreList = new ListTag();
        for (Objective o : objectives.values()) {
            CompoundTag t = new CompoundTag();
            t.putString("Name", o.getName());
            t.putString("CriteriaName", o.criteria().name());
            objectiveList.add(t);
            for (PlayerScoreEntry e : listPlayerScores(o)) {
                CompoundTag s = new CompoundTag();
                s.putString("Name", e.owner());
                s.putString("Objective", o.getName());
                s.putInt("Score", e.value());
                scoreList.add(s);
            }
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Objectives", objectiveList);
        tag.put("PlayerScores", scoreList);
        return tag;
    }

    /** Adds what the world kept (a trigger objective's scores come back locked). */
    public void load(CompoundTag tag) {
        for (Tag t : tag.getList("Objectives", 10)) {
            String name = ((CompoundTag) t).get("Name").getAsString(), criteria = ((CompoundTag) t).get("CriteriaName").getAsString();
            addObjective(name, criteria.equals("trigger") ? ObjectiveCriteria.TRIGGER : new ObjectiveCriteria(criteria), Component.literal(name),
                    ObjectiveCriteria.RenderType.INTEGER);
        }
        for (Tag t : tag.getList("PlayerScores", 10)) {
            CompoundTag s = (CompoundTag) t;
            Objective o = getObjective(s.get("Objective").getAsString());
            if (o != null) getOrCreatePlayerScore(s.get("Name").getAsString(), o).setScore(s.getInt("Score"));
        }
    }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        List<PlayerScoreEntry> out = new ArrayList<>();
        scores.getOrDefault(objective.getName(), Map.of()).forEach((holder, s) -> out.add(new PlayerScoreEntry(holder, s.getScore())));
        return out;
    }
}
