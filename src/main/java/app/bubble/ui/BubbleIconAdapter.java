/*
 * Fills a grid with one bubble icon per item of the list it is given. getView inflates the
 * grid_item layout for each position and sets its image from getIconResource, which maps the
 * position itself to a drawable. The list items' contents are never read, only their number.
 */
package app.bubble.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.draletro.bubbleepro.R;

import java.util.List;

public final class BubbleIconAdapter extends ArrayAdapter {

    public BubbleIconAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public int getCount() {
        // Adds nothing to the inherited count, which is the size of the list passed to the
        // constructor, so the grid shows that many icons.
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused. Inflating with a
        // null parent means the layout root's own layout params are not applied.
        View row = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.grid_item, null);
        ((ImageView) row.findViewById(R.id.imgItem)).setImageResource(getIconResource(position));
        return row;
    }

    /**
     * Positions 1 to 35 each map to their own drawable; position 0, negative positions and
     * anything above 35 fall to the default bubble drawable. For example, position 20 returns
     * bubblee_buble, while position 36 returns bubblee_bubble.
     */
    public static int getIconResource(int position) {
        // Position 1 is tested before the switch, so it never reaches the case labels below.
        if (position == 1) {
            return R.drawable.bubblee_heart_1;
        }
        switch (position) {
            case 2:
                return R.drawable.bubblee_airbaloon;
            case 3:
                return R.drawable.bubblee_airbaloon2;
            case 4:
                return R.drawable.bubblee_cloud;
            case 5:
                return R.drawable.bubblee_drone;
            case 6:
                return R.drawable.bubblee_heart2;
            case 7:
                return R.drawable.bubblee_heartsmily;
            case 8:
                return R.drawable.bubblee_helicopter;
            case 9:
                return R.drawable.bubblee_misile;
            case 10:
                return R.drawable.bubblee_plane;
            case 11:
                return R.drawable.bubblee_shuttle;
            case 12:
                return R.drawable.bubblee_shuttle2;
            case 13:
                return R.drawable.bubblee_shuttle3;
            case 14:
                return R.drawable.bubblee_sleeping;
            case 15:
                return R.drawable.bubblee_star;
            case 16:
                return R.drawable.bubblee_umbrella;
            case 17:
                return R.drawable.bubblee_gift;
            case 18:
                return R.drawable.bubblee_snowflake;
            case 19:
                return R.drawable.bubblee_firework;
            case 20:
                return R.drawable.bubblee_buble;
            case 21:
                return R.drawable.bubblee_lantern_red;
            case 22:
                return R.drawable.bubblee_lamp_diwali;
            case 23:
                return R.drawable.bubblee_kite_india;
            case 24:
                return R.drawable.bubblee_kite_blue;
            case 25:
                return R.drawable.bubblee_kite_surf;
            case 26:
                return R.drawable.bubblee_jack_lantern;
            case 27:
                return R.drawable.bubblee_oil_lamp;
            case 28:
                return R.drawable.bubblee_sky_lantern;
            case 29:
                return R.drawable.bubblee_paper_lantern;
            case 30:
                return R.drawable.bubblee_lantern;
            case 31:
                return R.drawable.bubblee_baublle;
            case 32:
                return R.drawable.bubblee_angel;
            case 33:
                return R.drawable.bubblee_snowman;
            case 34:
                return R.drawable.bubblee_santahat;
            case 35:
                return R.drawable.bublee_lamp_small;
            default:
                return R.drawable.bubblee_bubble;
        }
    }
}
