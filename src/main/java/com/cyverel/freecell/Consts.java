/*
 * Groups the game's fixed values as nested static classes of constants; the constructor throws, so
 * only static members are used. Most layout arrays hold two entries indexed by screen mode, 0 for
 * portrait and 1 for landscape, matching System.PORTRAIT_MODE and LANDSCAPE_MODE. For example
 * Card.WIDTH[1] is the landscape card width, 97, and WIDTH_HALF[1] is 48.5.
 */
package com.cyverel.freecell;

/**
 * <br/> System consts.
 * 
 */
public class Consts {

    public static class System {
        // Ex) 720 * 1280 logical size for Phone Device
        public static final int PORTRAIT_MODE = 0;
        public static final int LANDSCAPE_MODE = 1;

        public final static float GL_RATIO = 0.0f;
        /**
         * Logical drawing size per mode: portrait is 720 by 1280, landscape 1280 by 960, and the
         * half arrays hold exactly half of these.
         */
        public final static float GL_WIDTH[] = {720, 1280};
        public final static float GL_HEIGHT[] = {1280, 960};
        public final static float GL_WIDTH_HALF[] = {360, 640};
        public final static float GL_HEIGHT_HALF[] = {640, 480};
    }

    public static class GL {
        /* Opengl calculates all data from the coordinates (vector values) and colors defined in array float[]. 
         * Each opengl unit takes 1 float size array. To calculate coordinates, it is easy to have a multiplication of
         * the number of coordinate items with float. */
        public final static int VTX_UNIT_SIZE = 3 * 6;
        
        /* Same as vertex values. */
        public final static int TEX_UNIT_SIZE = 2 * 6;
        
        /* Same as vertex value. */
        public final static int COLOR_UNIT_SIZE = 4 * 6;
    }

    /**
     * Background textures are smaller than the logical screen, 576 against 720 wide in portrait;
     * the Z values order the layers as background -100, cards -150 and held cards -200.
     */
    public static class Background {
        public final static float LANDSCAPE_WIDTH = 1280;
        public final static float LANDSCAPE_WIDTH_HALF = LANDSCAPE_WIDTH / 2;
        public final static float LANDSCAPE_HEIGHT_HALF = 480;
        public final static float PORTRAIT_WIDTH = 720;
        public final static float PORTRAIT_WIDTH_HALF = PORTRAIT_WIDTH / 2;
        public final static float PORTRAIT_HEIGHT_HALF = 640;
        public final static float Z = -100f;
        public final static float TEXTURE_WIDTH[] = {576, 1024};
        public final static float TEXTURE_HEIGHT[] = {1024, 768};
    }

    public static class Card {
        public final static int CARD_NUM = 52;
        public final static int MAXCOL = 9; // 4 freecell and 8 cascade
        /**
         * Upper bound on places per column; CardControlDebug.update stops counting cards there.
         */
        public final static int MAXPOS = 21;
        public final static float TEXTURE_WIDTH = 168;
        public final static float TEXTURE_HEIGHT = 226;
        public final static float WIDTH[] = {86, 97};
        public final static float HEIGHT[] = {116, 130};
        public final static float WIDTH_HALF[] = {43, 48.5f};
        public final static float HEIGHT_HALF[] = {58, 65};
        /**
         * Held-card heights are exactly twice HEIGHT, so their halves equal HEIGHT.
         */
        public final static float HEIGHT_ONHOLD[] = { 232, 260 };
        public final static float HEIGHT_ONHOLD_HALF[] = {116, 130};
        public final static float ONHOLD_GAP[] = { 56.5f, 65};
        public final static float Z = -150f;
        public final static float Z_HOLD = -200f;
        public final static float TOP_MARGIN_HEIGHT[] = {4, 8};
        public final static float DECK_START_WIDTH[] = {4, 188};
        public final static float DECK_START_HEIGHT[] = {124, 8};
        public final static float DECK_GAP_WIDTH[] = {0, 83};
        public final static float SIDE_MARGIN_WIDTH[] = {3, 8};        
        public final static float CARD_GAP_WIDTH[] = {3, 16};        
        public final static float CARD_GAP_HEIGHT[] = {0, 8};        
        public final static float CENTER_MARGIN_WIDTH[] = {8, 32};        
        /**
         * Equal to HEIGHT_HALF in both modes; CardControlDebug uses it as the default visible
         * height of each stacked card.
         */
        public final static float INIT_VISIBLE_HEIGHT[] = {58, 65};

        public enum HoldStatus {
            DEFAULT,
            PILING,
            UNPILING
        }

        /**
         * GameStatus and Status list the same constants in the same order but are separate types,
         * so a value of one cannot be assigned to the other.
         */
        public enum GameStatus {
            DEFAULT,
            GETUP,
            HOLD,
            MOVE,
            GETDOWN,
            AUTO_GETUP,
            AUTO_MOVE,
            AUTO_GETDOWN
        }

        public enum Status {
            DEFAULT,
            GETUP,
            HOLD,
            MOVE,
            GETDOWN,
            AUTO_GETUP,
            AUTO_MOVE,
            AUTO_GETDOWN
        }
    }

    public static class FreecellEvent {
        public enum Event {
            INIT_END,
            LONG_CLICK,
            UI_UNDO, // undo button is touched
            UI_RESTART,
            UI_HOME,
            UI_DISCARD,
        }
    }

    /*
     * Can not init class. Only for costants
     */
    private Consts() {
        // Thrown even if the constructor is reached through reflection.
        throw new AssertionError();
    }

}
