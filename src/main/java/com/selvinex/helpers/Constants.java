package com.selvinex.helpers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selvinex.aplication.template.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Class to keep global data and variables. It is a singleton
 */
public class Constants {

    private static Constants ourInstance;
    public ArrayList<MyFrame> frames;

    private Constants() {
        frames = new ArrayList<>();
    }

    public static Constants getInstance() {
        if (ourInstance == null)
            ourInstance = new Constants();
        return ourInstance;
    }

    public void listRaw(String prefix, Context context) {

        Field[] fields = R.drawable.class.getFields();
        if (frames != null)
            frames.clear();
        frames = new ArrayList<>();
        for (Field aField : fields) {
            if (aField.getName().startsWith(prefix) && !aField.getName().equals("filter_0")) {
                MyFrame myFrame = new MyFrame();
                myFrame.frameName = aField.getName();
                myFrame.frameSmallRes = context.getResources().getIdentifier(myFrame.frameName, "drawable", context.getPackageName());
                frames.add(myFrame);
            }
        }
        Collections.sort(frames);
        // Left out of the loop and added after sorting, so "filter_0" is always at index 0, once.
        MyFrame myFrame = new MyFrame();
        myFrame.frameName = "filter_0";
        myFrame.frameSmallRes = context.getResources().getIdentifier(myFrame.frameName, "drawable", context.getPackageName());
        frames.add(0, myFrame);

    }

    public class MyFrame implements Comparable<MyFrame> {
        public String frameName;
        public int frameSmallRes;

        @Override
        public int compareTo(@NonNull MyFrame o) {
            try {
                // Compares what follows the last "_" as numbers, so "frame_2" (2) sorts before
                // "frame_10" (10). Any name whose rest is not a number falls back to plain string
                // order.
                int int1 = Integer.valueOf(frameName.substring(frameName.lastIndexOf('_') + 1));
                int int2 = Integer.valueOf(o.frameName.substring(o.frameName.lastIndexOf('_') + 1));
                return int1 - int2;
            } catch (Exception ex) {
                return frameName.compareTo(o.frameName);
            }
        }
    }
}
