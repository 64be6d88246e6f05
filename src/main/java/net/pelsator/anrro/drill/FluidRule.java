/*
 * Picks a recipe's input list: the item inputs when there are any, else fluids given as items.
 */
package net.pelsator.anrro.drill;

import java.util.List;

/**
 * 配方输入的取法：没有物品输入时改用流体（以物品表示）作输入。
 */
public final class FluidRule {
    private FluidRule() {}

    /** 物品输入非空即用之，否则取以物品表示的流体输入。 */
    public static <I> List<I> inputs(List<I> items, List<I> fluidsAsItems) {
        return items.isEmpty() ? fluidsAsItems : items;
    }
}
