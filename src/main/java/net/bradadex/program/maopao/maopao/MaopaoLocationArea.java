/*
 * Binds a post's location to a TextView. An empty or null location hides the view and removes its
 * click listener. Otherwise the text is shown, and the listener is removed only when the coord
 * string does not parse.
 */
package net.bradadex.program.maopao.maopao;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.bradadex.program.maopao.maopao.item.LocationCoord;
import net.bradadex.program.maopao.model.Maopao;

public class MaopaoLocationArea {

    public static final String MAOPAO_LOCATION_DIVIDE = " · ";

    public static void bind(TextView textView, Maopao.MaopaoObject maopaoObject) {
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(maopaoObject.location)) {
            textView.setVisibility(View.GONE);
            textView.setOnClickListener(null);
        } else {
            textView.setText(maopaoObject.location);
            textView.setVisibility(View.VISIBLE);
            LocationCoord coord = LocationCoord.parse(maopaoObject.coord);
            // When the coord parses, the existing listener is left as it is.
            if (coord == null) {
                textView.setOnClickListener(null);
            }
        }
    }

}
