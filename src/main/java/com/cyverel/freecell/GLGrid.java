package com.cyverel.freecell;

/**
 * Debug grid of the game screen (Debug.Freecell_Show_Grid_And_Axis); the renderer keeps a field of
 * it and draws nothing with it.
 */
public class GLGrid {
}
