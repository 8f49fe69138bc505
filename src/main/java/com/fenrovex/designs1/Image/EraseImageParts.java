/*
 * Sizes its window and a container around the bitmap held by MyCustomView, then wires three
 * buttons to that view. Done and cancel each call the view's matching method and then close the
 * screen, while reset leaves it open. The container is also published through a static field.
 */
package com.fenrovex.designs1.Image;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrovex.designs1.Activities.PhotoEditorActivity;
import com.fenrovex.designs1.R;

public class EraseImageParts extends AppCompatActivity {


    /**
     * Reassigned on every onCreate, so it refers to the container of the most recently created
     * screen.
     */
    public static RelativeLayout theTop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_image_parts);
        theTop = findViewById(R.id.the_top);
        // rawBitmap must already be set once the view is inflated, because its size is read below
        // with no null check.
        final MyCustomView myCustomView = findViewById(R.id.my_costum_view);

     // The window is at least 300dp wide, wider if the bitmap needs it
     int width;
     // Example: take a bitmap 500 wide, with the 60dp and 300dp conversions coming to 120 and 600.
     // The sum is 620, which is above 600, so the window is 620 wide.
     if (myCustomView.rawBitmap.getWidth()+ PhotoEditorActivity.convertDiptoPix(60,this)>PhotoEditorActivity.convertDiptoPix(300,this)){
         width =myCustomView.rawBitmap.getWidth()+ PhotoEditorActivity.convertDiptoPix(60,this);
         Log.d("gg","gg");

     }
     else {
         width = PhotoEditorActivity.convertDiptoPix(300,this);
         Log.d("gg","mm");
     }

        // The container gets its own margins: 40dp across and 10dp down, while the window below
        // adds 140dp down.
        theTop.setLayoutParams(new RelativeLayout.LayoutParams(myCustomView.rawBitmap.getWidth() + PhotoEditorActivity.convertDiptoPix(40, this), myCustomView.rawBitmap.getHeight() + PhotoEditorActivity.convertDiptoPix(10, this)));
        this.getWindow().setLayout(width, myCustomView.rawBitmap.getHeight() + PhotoEditorActivity.convertDiptoPix(140, this));

        LinearLayout doErase = findViewById(R.id.do_erase);

        doErase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called before finish, while the view and its bitmap are still live.
                myCustomView.doneErasing();
                EraseImageParts.this.finish();
            }
        });


        LinearLayout cancelErase = findViewById(R.id.cancel_erase);

        cancelErase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as done: the view's method runs first, then the screen closes.
                myCustomView.cancleErasing();
                EraseImageParts.this.finish();
            }
        });

        LinearLayout reset = findViewById(R.id.reset);

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset does not finish, so the user can keep erasing.
                myCustomView.reset();
            }
        });


    }


}
