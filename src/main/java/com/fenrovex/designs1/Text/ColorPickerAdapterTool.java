/*
 * Shows one swatch per colour in the given list by painting each item's view with that colour, and
 * reports taps through a listener. The click handler is set once per ViewHolder and reads the
 * holder's current adapter position at tap time, so a recycled swatch always reports the colour it
 * now shows.
 */
package com.fenrovex.designs1.Text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.designs1.R;

import java.util.ArrayList;

/**
 * A row of colour swatches; tapping one passes its colour to the listener.
 */
public class ColorPickerAdapterTool extends RecyclerView.Adapter<ColorPickerAdapterTool.ViewHolder> {

    private Context context;
    /**
     * Read on every bind, count and tap, so these colours decide what is shown and reported.
     */
    private ArrayList<Integer> colorPickerColors;
    private OnColorPickerClickListener onColorPickerClickListener;

    public interface OnColorPickerClickListener {
        void onColorPickerClickListener(int colorCode);
    }

    public ColorPickerAdapterTool(Context context, ArrayList<Integer> colorPickerColors) {
        this.context = context;
        this.colorPickerColors = colorPickerColors;
    }

    /**
     * May be set or replaced at any time; while it is null, taps are ignored.
     */
    public void setOnColorPickerClickListener(OnColorPickerClickListener onColorPickerClickListener) {
        this.onColorPickerClickListener = onColorPickerClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.color_picker_item_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.colorView.setBackgroundColor(colorPickerColors.get(position));
    }

    @Override
    public int getItemCount() {
        return colorPickerColors.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View colorView;

        ViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_picker_view_tool);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION (-1) while the item is being removed or
                    // laid out; the check keeps get from being called with -1.
                    if (onColorPickerClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        onColorPickerClickListener.onColorPickerClickListener(colorPickerColors.get(getAdapterPosition()));
                }
            });
        }
    }
}
