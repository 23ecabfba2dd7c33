/*
 * Keeps this scroll view's children out of focus handling: it reports focus as handled without
 * passing it to any descendant and reports no focusable views, so focus search and key navigation
 * skip its contents.
 */
package com.solrovia.playfi.speaker.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Extension of {@link ScrollView} to ensure it's descendants doesn't take focus.
 */
public class FixedFocusScrollView extends ScrollView {
			
	public FixedFocusScrollView(Context context, AttributeSet attrs) {
       super(context, attrs);
   }
   
  public FixedFocusScrollView(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
   }
   
   @Override
   protected boolean onRequestFocusInDescendants(int direction,
           android.graphics.Rect previouslyFocusedRect) {
       // Returning true tells the framework that focus was placed, so the default search for a
       // focusable child never runs.
       return true;
   }

   @Override
   public ArrayList<View> getFocusables(int direction) {
       return new ArrayList<View>();
   }
}
