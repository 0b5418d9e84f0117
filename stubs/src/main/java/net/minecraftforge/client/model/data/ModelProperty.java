// Stand-in for the Forge loader: a key of the data a model hands itself for one block in the level.
package net.minecraftforge.client.model.data;

public class ModelProperty<T> {
}
