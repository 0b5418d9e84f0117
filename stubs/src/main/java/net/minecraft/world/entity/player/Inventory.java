// Stand-in for the host game: a player's 36 slots (the selected one is the main hand) and the off-hand slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public int selected;

    public ItemStack getSelected() { return items.get(selected); }

    /** Puts the stack into stacks of the same item, then into empty slots; what fits leaves the stack. False when
     *  some is left. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack slot = items.get(i);
                if (pass == 0 && ItemStack.isSameItemSameComponents(slot, stack)) {
                    int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                    slot.grow(moved);
                    stack.shrink(moved);
                } else if (pass == 1 && slot.isEmpty()) {
                    items.set(i, stack.copy());
                    stack.setCount(0);
                }
            }
        }
        return stack.isEmpty();
    }

    public int countItem(Item item) {
        int n = 0;
        for (ItemStack s : items) if (s.is(item)) n += s.getCount();
        for (ItemStack s : offhand) if (s.is(item)) n += s.getCount();
        return n;
    }

    public void clearContent() {
        Collections.fill(items, ItemStack.EMPTY);
        Collections.fill(offhand, ItemStack.EMPTY);
    }
}
