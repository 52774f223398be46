package app.text;

import androidx.recyclerview.widget.RecyclerView;

import app.device.command.DeviceCommands;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Procedural helpers for concatenating strings.
 */
public class TextUtils {

    /**
     * Appends the view's label (itself, its adapter, layout and context) to the builder.
     *
     * @param diagramView the recycler view.
     * @param text the builder to append to.
     */
     public static String appendViewText(RecyclerView diagramView, StringBuilder text) {
        // The builder is changed in place, so the returned string also holds any text it had
        // before this call.
        text.append(" ").append(diagramView).append(", adapter:").append(diagramView.getAdapter())
                .append(", layout:").append(diagramView.getLayoutManager()).append(", context:").append(diagramView.getContext());
        return text.toString();
    }

    /**
     * Appends the second string to the first.
     * @param str the first string.
     * @param str2 the second string.
     */
    public static String concat(String str, String str2) {
        return str + str2;
    }

    /**
     * Appends the XMLPullParser position and then the description.
     * @param str the XMLPullParser.
     * @param text the builder to append to.
     * @param xres the string description.
     */
    public static String appendPositionDescription(XmlPullParser str, StringBuilder text, String xres) {
        // The position comes first and the description second, so the result reads as position
        // followed by message.
        text.append(str.getPositionDescription());
        text.append(xres);
        return text.toString();
    }

    public static StringBuilder newBuilder(String initialText) {
        // Appending a null argument adds the text "null", as StringBuilder does.
        return new StringBuilder().append(initialText);
    }

    /**
     * The value is divided by the scale before the command is built. For example, value 3.0 with
     * scale 2.0 sends 1.5.
     */
    public static void addRatioValue(float value, float scale, char prefix, List queue) {
        byte[] command = DeviceCommands.buildSingleValueCommand(prefix, value / scale);
        queue.add(command);
    }

    /**
     * vlList is queued before the new command, so the device list keeps that order.
     */
    public static void addBytesValue(Float pmValue, char command, List list, byte[] vlList) {
        byte[] singleList = DeviceCommands.buildSingleValueCommand(command, pmValue);
        list.add(vlList);
        list.add(singleList);
    }
}
