package net.pelsator.anrro.drill;

/** How a drill orders its dependencies. */
public enum DrillOrder { BFS, DFS, SIMILARITY }
