package com.cyverel.freecell;

import android.util.Log;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.StringTokenizer;

/**
 * Orders objects by id only; compareTo is what lets the reader sort the parsed list into id order.
 */
public class GraphicsObject implements java.lang.Comparable
{
    private static final String LOG_TAG = "javamaze";

    /* Graphics Object Draw Type */
    public enum GO_DrawType { DRAW_NONE, DRAW_COLOR, DRAW_TEX };

    /* Graphics Object Status Flag */
    public enum GO_Status { STAT_MOVE, STAT_SCALE, STAT_ROTATE, STAT_ALPHA,
        /* ====================================================================== *
         * Below flags indicate object stays scaled or rotated state permanently. *
         * Therefore, those are used to avoid repeating the same status.          *
         * ====================================================================== */
        STAT_STAY_SCALED,
        STAT_STAY_ROTATED,
        STAT_STAY_ALPHAED };

    /* Graphics Object Flag */
    private String  name;
    private int     id;
    private byte    id_color;
    private boolean hidden;
    private GO_DrawType  type;
    /**
     * Set of transitions in progress; updateTransition() drops a STAT_MOVE, STAT_SCALE or
     * STAT_ROTATE flag once that transition reaches its target.
     */
    private EnumSet<GO_Status> status;
    /**
     * Index into vtx_togo of the current move goal; stays -1 until setTransitionMove() accepts an
     * index.
     */
    private int moveIndex;

    /* Graphic Object Information */
    private Object2D   tex;            // Texture Position
    private Object2D[] vtx;            // Vertex
    /**
     * One list per mode (0 portrait, 1 landscape, as the reader assigns them); slot 0 holds a copy
     * of the current vertex, later slots hold goals.
     */
    private ArrayList<Object2D>[] vtx_togo; // Vertex to go (goal position of vertex transition)
    private byte       color[];        // Color

    /* Graphic Object Transition Information */
    private float   vtx_accl;          // Vertex acceleration ratio
    // | current value | target value | transition ratio |
    private float[] scale;             // Scaling information
    private static final float[] SCALE_DEFAULT = {1.0f, 1.0f, 0.3f};
    private float[] rotate;            // Rotate information
    private static final float[] ROTATE_DEFAULT = {0.0f, 0.0f, 0.3f};
    private float[] alpha;             // Alpha information
    private static final float[] ALPHA_DEFAULT = {1.0f, 1.0f, 0.3f};
    private static final float  VTX_ACCL_DEFAULT = 0.3f;

    // Constant speed on rotation
    private boolean rotate_constant_speed;
    // Infinite rotation
    private boolean rotate_infinitely;

    /* Constructor */
    public GraphicsObject()
    {
        // -1 marks an object whose id tag was never read, and it sorts before ids 0 and up.
        id     = -1;
        hidden = false;
        type   = GO_DrawType.DRAW_NONE;
        status = EnumSet.noneOf(GO_Status.class);
        moveIndex = -1;

        tex = new Object2D();
        vtx = new Object2D[2];
        vtx_togo = new ArrayList[2];

        for (int i = 0; i < 2; i++) {
            vtx[i] = new Object2D();
            vtx_togo[i] = new ArrayList<Object2D>();
        }
        vtx_accl = VTX_ACCL_DEFAULT;

        scale  = new float[4];
        rotate = new float[4];
        alpha  = new float[4];
        color  = new byte[4];
        // Only the first three slots are copied from the defaults; slot 3 keeps 0 until a string
        // setter or setRotate(float) fills it.
        for (int i = 0; i < SCALE_DEFAULT.length; i++)
        {
            scale[i]  = SCALE_DEFAULT[i];
            rotate[i] = ROTATE_DEFAULT[i];
            alpha[i]  = ALPHA_DEFAULT[i];
        }
        
        rotate_constant_speed = false;
        rotate_infinitely = false;
    }

    public void setName(String str) { name = new String(str); }

    public void setId(String str)
    {
        try
        {
            id = Integer.parseInt(str);
            // Derived index, not an id: id 2 gives (2 + 1) * 4 + 1 = 13. The cast keeps only the
            // low 8 bits, so id 62 already wraps.
            id_color = (byte)getColorValue(id);
        }
        catch (NumberFormatException nfe)
        {
            Log.e(LOG_TAG, "Not a valid value - value: " + str);
        }
    }
    
    public void setHidden(String str)
    {
        try
        {
            // parseBoolean never throws; any text other than "true" in any case gives false, so
            // the catch is never reached.
            hidden = Boolean.parseBoolean(str);
        }
        catch (NumberFormatException nfe)
        {
            Log.e(LOG_TAG, "Not a valid value - value: " + str);
        }
    }
    
    public void setRotateConstantSpeed(String str)
    {
        try
        {
            rotate_constant_speed = Boolean.parseBoolean(str);
        }
        catch (NumberFormatException nfe)
        {
            Log.e(LOG_TAG, "Not a valid value - value: " + str);
        }
    }
    
    public void setRotateInfinitely(String str)
    {
        try
        {
            rotate_infinitely = Boolean.parseBoolean(str);
        }
        catch (NumberFormatException nfe)
        {
            Log.e(LOG_TAG, "Not a valid value - value: " + str);
        }
    }

    /* Parse DrawType here */
    public void setDrawType(String value)
    {
        // Any other value leaves the type unchanged, DRAW_NONE by default.
        if (value.equals("DRAW_COLOR"))
            type = GO_DrawType.DRAW_COLOR;
        else if (value.equals("DRAW_TEX"))
            type = GO_DrawType.DRAW_TEX;
    }

    /* Set Texture informations. Input value is relative ratio of whole texure. */
    public void setTex(String value)
    {
        String str = new String(value);
        StringTokenizer token = new StringTokenizer(str);
        // Needs four whitespace-separated floats; fewer throw NoSuchElementException and a
        // non-number throws NumberFormatException, neither caught here.
        tex.setX(Float.parseFloat(token.nextToken()));
        tex.setY(Float.parseFloat(token.nextToken()));
        tex.setW(Float.parseFloat(token.nextToken()));
        tex.setH(Float.parseFloat(token.nextToken()));
    }

    /**
     * Set Vertex informations. Input value has <x> <y> <width> <height>.
     * An 'r' prefix on x or y means the value is relative.
     */
    public void setVtxInit(String str, int mode)
    {
        String str_dup = new String(str);
        StringTokenizer token = new StringTokenizer(str_dup);
                
        /* Get initial x value */
        String first = token.nextToken();
        if (first.charAt(0) == 'r')
        {
            // Either coordinate with an 'r' sets the relative flag, which updateVtx() clears.
            vtx[mode].setRelativeHeight(true);
            vtx[mode].setXRelative(Float.parseFloat(first.substring(1)));
        }
        else
        {
            vtx[mode].setX(Float.parseFloat(first));
        }
                
        /* Get initial y value */
        String second = token.nextToken();
        if (second.charAt(0) == 'r')
        {
            vtx[mode].setRelativeHeight(true);
            vtx[mode].setYRelative(Float.parseFloat(second.substring(1)));
        }
        else
        {
            vtx[mode].setY(Float.parseFloat(second));
        }

        vtx[mode].setW(Float.parseFloat(token.nextToken()));
        vtx[mode].setH(Float.parseFloat(token.nextToken()));

        /* vtx_togo should also have current vtx value to be used on updateVtx() */
        vtx_togo[mode].add(0, new Object2D(vtx[mode]));
    }

    /* Set just vertex size */
    public void setSize(int mode, float width, float height)
    {
        vtx[mode].setW(width);
        vtx[mode].setH(height);
        // Places the vertex at half its size, so a 100x40 size gives position (50, 20).
        vtx[mode].setX(width / 2.0f);
        vtx[mode].setY(height / 2.0f);
    }
    
    public void updateVtx(int mode, float x, float y)
    {
        vtx[mode].setX(x);
        vtx[mode].setY(y);
        vtx[mode].setRelativeHeight(false); // Relative height info is not used

        /* Make it to follow vtx position */
        if (vtx_togo[mode].size() > 0) vtx_togo[mode].remove(0);
        vtx_togo[mode].add(0, new Object2D(vtx[mode]));
    }

    /* Set Vertex informations. Input value has <x> <y> <width> <height>. */
    public void addVtxToGo(String str, int mode)
    {
        String str_dup = new String(str);
        Object2D vtx = new Object2D();
        StringTokenizer token = new StringTokenizer(str_dup);

        /* Get initial x value */
        vtx.setX(Float.parseFloat(token.nextToken()));
                
        /* Get initial y value */
        String second = token.nextToken();
        if (second.charAt(0) == 'r')
        {
            vtx.setRelativeHeight(true);
            vtx.setYRelative(Float.parseFloat(second.substring(1)));
        }
        else
        {
            vtx.setY(Float.parseFloat(second));
        }

        vtx.setW(Float.parseFloat(token.nextToken()));
        vtx.setH(Float.parseFloat(token.nextToken()));

        // Appended after slot 0, so goal order follows XML order.
        vtx_togo[mode].add(vtx);
    }

    /* Set the x and y position of the goal vertex at the given index */
    public void setVtxToGo(int mode, int index, float x, float y)
    {
        // Only modes 0 and 1 exist.
        if ((mode < 0) || (1 < mode))
        {
            Log.e(LOG_TAG, "Not a valid mode - mode: " + mode);
            return;
        }

        if ((index < 0) || (vtx_togo[mode].size() <= index))
        {
            Log.e(LOG_TAG, "vtx_togo index is out of range - size: " +
                  vtx_togo[mode].size() + ", index: " + index);
            return;
        }
        
        vtx_togo[mode].get(index).setX(x);
        vtx_togo[mode].get(index).setY(y);
    }

    /* Set acceleration of vertex transition */
    public void setVtxAccl(String str)
    {
        try
        {
            vtx_accl = Float.parseFloat(str);
        }
        catch (NumberFormatException nfe)
        {
            Log.e(LOG_TAG, "Not a valid value - value: " + str);
        }
    }

    /* Set boolean hidden value */
    public void setHidden(boolean stat) { hidden = stat; }

    public void setScale(String str)
    {
        String str_dup = new String(str);
        StringTokenizer token = new StringTokenizer(str_dup);

        for (int i = 0; i < 3; i++)
            scale[i] = Float.parseFloat(token.nextToken());

        // Keeps the starting value so rollBackScale() can return to it.
        scale[3] = scale[0];
    }

    public void setRotate(String str)
    {
        String str_dup = new String(str);
        StringTokenizer token = new StringTokenizer(str_dup);

        for (int i = 0; i < 3; i++)
            rotate[i] = Float.parseFloat(token.nextToken());

        rotate[3] = rotate[0];
    }

    public void setRotate(float rot)
    {
        rotate[1] = rotate[0] = rot;
        // A ratio of 0 stops the eased step; a constant-speed step also adds 0, so the angle holds
        // still.
        rotate[2] = 0.0f;
        rotate[3] = rotate[0];
    }
    
    public void setRotate(float[] arr)
    {
        // Copies all four slots; arr must hold at least four values or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < rotate.length; i++)
            rotate[i] = arr[i];
    }

    public void setAlpha(String str)
    {
        String str_dup = new String(str);
        StringTokenizer token = new StringTokenizer(str_dup);

        for (int i = 0; i < 3; i++)
            alpha[i] = Float.parseFloat(token.nextToken());

        alpha[3] = alpha[0];
    }

    /* Set draw color with string input which is hex base. Format: "rrggbbaa" */
    public void setColor(String str)
    {
        String str_dup = new String(str);
        char c;
        int i;

        if (str_dup.length() != 8)
        {
            Log.e(LOG_TAG, "GraphicsObject::setDrawColor() error - " + str_dup);
            return;
        }

        for (i = 0; i < 8; i++)
        {
            c = str_dup.charAt(i);
            // Every character is checked before any is stored, so bad input leaves the color
            // unchanged.
            if (('a' <= c) && (c <= 'f')) continue;
            else if (('A' <= c) && (c <= 'F')) continue;
            else if (('0' <= c) && (c <= '9')) continue;
            else
            {
                Log.e(LOG_TAG, "GraphicsObject::setDrawColor() error - " + str_dup);
                return;
            }
        }

        for (i = 0; i < 4; i++)
            color[i] = (byte)(hexCharToByte(str_dup.charAt(i * 2)) * 16
                              + hexCharToByte(str_dup.charAt(i * 2 + 1)));
    }
    
    /* color[] getter */
    public byte[] getColor() { return color; }

    /* name getter */
    public String getName() { return name; }

    /* ID getter */
    public int    getID() { return id; }

    /* ID_color getter */
    public byte   getIDColor() { return id_color; }

    /* tex[] getter */
    public Object2D getTex() { return tex; }
    /* vtx[] getter */
    public Object2D[] getVtx() { return vtx; }
    /* vtx_accl getter */
    public float getVtxAccl() { return vtx_accl; }
    /* rotate[] getter */
    public float getRotate() { return rotate[0]; }
    /* scale[] getter */
    public float getScale() { return scale[0]; }
    /* hidden getter */
    public boolean getHidden() { return hidden; }
    
    /* void scale[0] update - inverse the animation */
    public void rollBackScale() { scale[0] = scale[3]; }
    /* void rotate[0] update - inverse the animation */
    public void rollBackRotate() { rotate[0] = rotate[3]; }

    /* status[] getter */
    public EnumSet<GO_Status> getStatus() { return status; }
    /* type getter */
    public GO_DrawType getDrawType() { return type; }

    /**
     * Update width information according to screen size
     * by saving the previous size
     */
    public void updateWidth(float ratio)
    {
        // Scales both the current vertices and every goal, so moves still end on the right spot
        // after a resize.
        int i ;
        
        /* Current vtx */
        for (i = 0; i < 2; i++)
            vtx[i].updateWidth(ratio);

        /* Goal vtx */
        for (i = 0; i < 2; i++)
            for (int j = 0; j < vtx_togo[i].size() ; j++)
                vtx_togo[i].get(j).updateWidth(ratio);
    }
    
    /**
     * Update height information according to screen size
     * by saving the previous size
     */
    public void updateHeight(float ratio)
    {
        int i;

        /* Current vtx */
        for (i = 0; i < 2; i++)
            vtx[i].updateHeight(ratio);

        /* Goal vtx */
        for (i = 0; i < 2; i++)
            for (int j = 0; j < vtx_togo[i].size() ; j++)
                vtx_togo[i].get(j).updateHeight(ratio);
    }

    /* Handle 2D object transition */
    public void updateTransition(int mode)
    {
        // Requires moveIndex to be valid for this mode's list; setTransitionMove() checks only
        // mode 0's size.
        if (status.contains(GO_Status.STAT_MOVE))
        {
            // Horizontal movement
            float to   = vtx_togo[mode].get(moveIndex).getX();
            float from = vtx[mode].getX();
            // Eased step: covers vtx_accl of the remaining gap each call. With 0.3, going from 0
            // to 100 lands at 30, then 51.
            float newPos = from + vtx_accl * (to - from);
            // Vertical movement
            float to_y   = vtx_togo[mode].get(moveIndex).getY();
            float from_y = vtx[mode].getY();
            float newY = from_y + vtx_accl * (to_y - from_y);

            // The move ends once both the x and the y gap are small.
            if (Math.abs(to - newPos) < 5 && Math.abs(to_y - newY) < 5)
            {
                vtx[mode].setX(to);
                vtx[mode].setY(to_y);
                status.remove(GO_Status.STAT_MOVE);
            }
            else
            {
                vtx[mode].setX(newPos);
                vtx[mode].setY(newY);
            }
        }
        
        if (status.contains(GO_Status.STAT_SCALE))
        {
            // Same easing as the move, with slot 2 as the ratio.
            scale[0] += scale[2] * (scale[1] - scale[0]);

            if (Math.abs(scale[1] - scale[0]) < 0.05)
            {
                scale[0] = scale[1];
                status.remove(GO_Status.STAT_SCALE);
                status.add(GO_Status.STAT_STAY_SCALED);
            }
        }
        
        if (status.contains(GO_Status.STAT_ROTATE))
        {
            /* Check if the rotate operation needs constant speed or not */
            if (rotate_constant_speed)
                rotate[0] += rotate[2];
            else
                rotate[0] += rotate[2] * (rotate[1] - rotate[0]);

            /* Infinite rotation wraps around 360 degrees, otherwise stop at the target */
            if (rotate_infinitely)
            {
                // Java % keeps the sign, so a negative angle stays in (-360, 0]; rotation never
                // ends on its own here.
                rotate[0] = rotate[0] % 360.0f;
            }
            else
            {
                // A constant-speed step that reaches or jumps past the target also stops there.
                if (Math.abs(rotate[1] - rotate[0]) < 0.05
                        || (rotate_constant_speed && (rotate[1] - rotate[0]) * rotate[2] <= 0))
                {
                    rotate[0] = rotate[1];
                    status.remove(GO_Status.STAT_ROTATE);
                    status.add(GO_Status.STAT_STAY_ROTATED);
                }
            }
        }
    }

    /* Set 2D object to start transition */
    public void setTransitionMove(int index)
    {
        /* Check out of range */
        if ((index < 0) || (vtx_togo[0].size() <= index))
        {
            Log.e(LOG_TAG, "GraphicsObject[" + id + "] could NOT be set to go: " + index);
            return;
        }

        status.add(GO_Status.STAT_MOVE);
        moveIndex = index;
    }

    /* Set 2D object to start transition */
    public void setTransitionRotate() { status.add(GO_Status.STAT_ROTATE); }
    /* Set 2D object to start transition */
    public void setTransitionScale() { status.add(GO_Status.STAT_SCALE); }

    /* Set 2D object not to start transition */
    public void resetTransitionRotate() { status.remove(GO_Status.STAT_ROTATE); }
    /* Set 2D object not to start transition */
    public void resetTransitionScale() { status.remove(GO_Status.STAT_SCALE); }

    /* Set 2D object not to begin transition */
    public void resetTransitionAll() { status.clear(); }

    /* Compare function which is currently by ID number */
    @Override
    public int compareTo(Object o)
    {
        int another = ((GraphicsObject)o).getID();
        // Subtraction can overflow for ids far apart; the ids read from XML are small.
        return (id - another);
    }
    
    // this method is for debugging purpose
    @Override
    public String toString()
    {
        String ret = new String();

        ret += "name: " + name + "\n";
        ret += "id: " + id + "\n";
        ret += "id_color: " + id_color + "\n";
        ret += "type: " + type + "\n";
        ret += "status: " + status + "\n";
        ret += "togo_size: [0]: " + vtx_togo[0].size()+
            ", [1]: " + vtx_togo[1].size() + "\n";
        ret += "tex: " + tex + "\n";
        for (int i = 0; i < 2; i++)
            ret += "vtx[" + i + "]: " + vtx[i] + "\n";
        for (int i = 0; i < vtx_togo[0].size(); i++)
        {
            ret += "vtx_goto(" + i + ")\n";
            for (int j = 0; j < 2; j++)
            {
                ret += "vtx_togo[" + j + "]: " +
                    vtx_togo[j].get(i) + "\n";                
            }
        }
        ret += "vtx_accl: " + vtx_accl + "\n";
        ret += "scale: " +
            scale[0] + ", " +
            scale[1] + ", " +
            scale[2] + "\n";
        ret += "rotate: " + 
            rotate[0] + ", " +
            rotate[1] + ", " +
            rotate[2] + "\n";
        ret += "alpha: " +
            alpha[0] + ", " +
            alpha[1] + ", " +
            alpha[2] + "\n";

        ret += " \n";

        return ret;
    }
    
    // this method is for debugging purpose
    public String toStringSimple()
    {
        String ret = new String();

        ret += "name: " + name + "\n";
        ret += "id: " + id + "\n";
        ret += "type: " + type + "\n";
        ret += "status: " + status + "\n";
        ret += "tex: " + tex + "\n";
        for (int i = 0; i < 2; i++)
            ret += "vtx[" + i + "]: " + vtx[i] + "\n";

        ret += " \n";

        return ret;
    }
    
    /* Private methods */

    /**
     * This gives an index of color array calculated from the ID number.
     */
    private int getColorValue(int _id)
    {
        // id 0 maps to 5, and each further id adds 4.
        return (_id + 1) * 4 + 1;
    }
    
    private byte hexCharToByte(char hex_char)
    {
        byte byte_val;

        if (('a' <= hex_char) && (hex_char <= 'f'))
            byte_val = (byte)(hex_char - 'a' + 10);
        else if (('A' <= hex_char) && (hex_char <= 'F'))
            byte_val = (byte)(hex_char - 'A' + 10);
        else if (('0' <= hex_char) && (hex_char <= '9'))
            byte_val = (byte)(hex_char - '0');
        else
            byte_val = 0;

        return byte_val;
    }
}
