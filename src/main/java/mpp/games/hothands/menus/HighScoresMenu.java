/*
 * Draws a panel listing up to ten stored high scores above a single back button, and passes touch,
 * update and visibility changes on to that button. init sizes the button from the menu height and
 * places it, so it must run after the menu has its size. Each draw reads the score list from the
 * shared StorageManager. It splits the height between the title area and the button into rows:
 * ranks 1 to 3 get larger text, and ranks 4 to 10 share what is left.
 */
package mpp.games.hothands.menus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import java.util.Iterator;

import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Logger;
import mpp.games.hothands.R;
import mpp.games.hothands.storage.HighScore;
import mpp.games.hothands.storage.StorageManager;

public class HighScoresMenu extends AbstractMenu {
    
    /**
     * Layout fractions of the vertical space between the title and the back button, except
     * TOP_SPACING and MENU_BOTTOM_PADDING, which are fractions of the menu height.
     */
    private static final float TOP_SPACING = 0.05f;
    private static final float FIRST_SCORE_HEIGHT = 0.13f;
    private static final float SECOND_SCORE_HEIGHT = 0.11f;
    private static final float THIRD_SCORE_HEIGHT = 0.09f;
    private static final float SPACE_BETWEEN_SCORES = 0.02f;
    private static final float MENU_BOTTOM_PADDING = 0.06f;
    
    private Typeface secondaryTypeFace;
    private MainMenuButton backButton;
    
    private StorageManager storageManager;
    private Paint secondaryPaint;

    public HighScoresMenu(DrawablePanel parent,
            String label,
            Bitmap normalBg,
            Typeface typeFace,
            String labelColor) {
        
        super(parent, label, normalBg, typeFace, labelColor);
        // The secondary typeface and paint draw the score rows, while the inherited paint and
        // typeface draw the menu title.
        secondaryTypeFace = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/Sansation_Bold.ttf");
        storageManager = StorageManager.getInstance(parent.getContext());
        
        secondaryPaint = new Paint();
        secondaryPaint.setColor(Color.parseColor("#f8dea6"));
        secondaryPaint.setStyle(Paint.Style.FILL);
        // Placeholder size only; draw replaces it with a size derived from the free space before
        // drawing any text.
        secondaryPaint.setTextSize(10f);
        secondaryPaint.setTextAlign(Paint.Align.CENTER);
        secondaryPaint.setTypeface(secondaryTypeFace);
        secondaryPaint.setSubpixelText(true);
        secondaryPaint.setAntiAlias(true);
        
        backButton = new MainMenuButton(parent, 
                "Back", 
                BitmapFactory.decodeResource(parent.getResources(), R.drawable.menu_alternative_button),
                BitmapFactory.decodeResource(parent.getResources(),R.drawable.menu_alternative_button_highlight),
                "#FFFFFF",
                typeFace,
                new ButtonBehaviorsCallback() {
                    
                    @Override
                    public void onClick() {
                        Logger.Write("Clicked on Back");
                        // Clicking Back only hides this menu; nothing in this menu shows it again.
                        hide(false);
                    }
                });
    }
    
    
    public void init() {
        backButton.setAnchor(0.5f, 0.5f);
        backButton.setXPos(0.5f);
        // The button height is 17% of the menu height, and its width follows from the bitmap
        // aspect ratio. It is set before changeContentsPosition, which reads the button height.
        backButton.setHeightPx((int) (this.getHeightPx() * 0.17f), true);
        
        changeContentsPosition();
    }
    
    
    @Override
    public void recycleGraphics() {
        super.recycleGraphics();
        backButton.recycleGraphics();
    }


    @Override
    void changeContentsPosition() {
        
      // Places the button centre so that its bottom edge sits MENU_BOTTOM_PADDING of the menu
      // height above the menu bottom. Example: a menu centred at y 400 with height 600 and a
      // button 102 px tall gives 400 + 264 - 51 = 613, so the button bottom is at 664, which is 36
      // px (0.06 × 600) above the menu bottom at 700.
      backButton.setYPosPx((int) (
              this.getYPosPx() + 
              (this.getHeightPx() * (0.5 - MENU_BOTTOM_PADDING)) -
              (this.backButton.getHeightPx() * 0.5)));
              
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
        if (isVisible) {
            
            backButton.draw(canvas);
            
            // High scores text drawing
            int yPos;
            // Baseline of the first row: the menu top edge (taking getYPosPx as the vertical
            // centre) plus the label height, the label top padding and TOP_SPACING, all as
            // fractions of the menu height.
            int startPoint = (int) (getYPosPx() - (this.getHeightPx() * 0.5f) + (this.getHeightPx() * (this.getLabelHeight() + this.getLabelTopPadding() + TOP_SPACING)));
            // The rows end 30% of the button height above the button centre, which is slightly
            // below the button's top edge.
            int endPoint = (int) (backButton.getYPosPx() - (backButton.getHeightPx() * 0.3f));
            int space = endPoint - startPoint;
            secondaryPaint.setTextSize(space * FIRST_SCORE_HEIGHT);
            yPos = startPoint;
            // Ranks 4 to 10 share the part of the space that the top three sizes leave unused (0.67),
            // split into 7 rows. For a space of 700 px each row is 67 px.
            int otherScoreHeight = (int) ((1.0f - FIRST_SCORE_HEIGHT - SECOND_SCORE_HEIGHT - THIRD_SCORE_HEIGHT) * space / 7.0f);
            // Scores are right-aligned 9% of the width in from the right edge, and rank and name
            // are left-aligned 11% in from the left edge.
            int scoreX = (int) (super.getXPosPx() + (super.getWidthPx() * 0.5f) - (super.getWidthPx() * 0.09));
            int nameX = (int) (super.getXPosPx() - (super.getWidthPx() * 0.5f) + (super.getWidthPx() * 0.11));
            
            // The list order is taken as the rank order, so count doubles as the rank printed
            // before each name.
            Iterator<HighScore> iterator = storageManager.getStorage().getHighScores().iterator();
            HighScore score;
            int count = 0;
            while (iterator.hasNext()) {
                score = iterator.next();
                count++;
                // Alignment switches on every row because one paint serves both columns.
                secondaryPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(score.getScore() + "", scoreX, yPos, secondaryPaint);
                secondaryPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(count + ". " + score.getName(), nameX, yPos, secondaryPaint);
                // After a row is drawn, yPos moves down by that row's size plus the gap, and the
                // paint is resized for the next rank. For a space of 700: rank 1 is 91 px with a
                // step of 105, rank 2 is 77 px with a step of 91, and rank 3 is 63 px with a step
                // of 77.
                if (count == 1) {
                    yPos += (space * (FIRST_SCORE_HEIGHT + SPACE_BETWEEN_SCORES));
                    secondaryPaint.setTextSize(space * SECOND_SCORE_HEIGHT);
                    
                } else if (count == 2) {
                    yPos += (space * (SECOND_SCORE_HEIGHT + SPACE_BETWEEN_SCORES));
                    secondaryPaint.setTextSize(space * THIRD_SCORE_HEIGHT);
                } else if (count == 3) {
                    yPos += (space * (THIRD_SCORE_HEIGHT + SPACE_BETWEEN_SCORES));
                    // From rank 4 on, the text is the row height minus the gap, so for a space of
                    // 700 it is 67 - 14 = 53 px.
                    secondaryPaint.setTextSize(otherScoreHeight - (space * SPACE_BETWEEN_SCORES));
                } else {
                    yPos += otherScoreHeight;
                }
                // Stops after ten rows even if storage holds more scores; a shorter list just
                // draws fewer rows.
                if (count == 10) break;
            }
       }
    }
    
    
    @Override
    public void handleCollision(MotionEvent e) {
        super.handleCollision(e);
        backButton.handleCollision(e);
    }
    
    
    @Override
    public void update(float dt) {
        super.update(dt);
       backButton.update(dt);
    }
    
    
    @Override
    void changeContentsVisibility(boolean isVisible) {
        // Keeps the back button's visibility in step with the menu, so the button does not draw
        // while the menu is hidden.
        backButton.isVisible(isVisible);
    }
    
}
