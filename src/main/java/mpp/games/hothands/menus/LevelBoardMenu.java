/*
 * Shows the end-of-level board in two layouts. After a won or lost level it lists life left, hits,
 * level score and the total. At game over it shows the total and the high-score name. Callers open
 * it only through showWon, showLost or showGameOver; each fills the text fields and button
 * callbacks, then calls the inherited show, while plain show only logs an error. At game over a
 * score that earns a ranking opens a name dialog on the UI thread. Its Ok handler builds the
 * HighScore from the typed name, inserts it through StorageManager and saves. Hiding switches the
 * shared ads frame back to ads.
 */
package mpp.games.hothands.menus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import mpp.ads.AdsFrameView;
import mpp.games.engine2d.DrawablePanel;
import mpp.games.engine2d.Logger;
import mpp.games.hothands.R;
import mpp.games.hothands.storage.HighScore;
import mpp.games.hothands.storage.StorageManager;

public class LevelBoardMenu extends AbstractMenu {

    private static final float MENU_BOTTOM_PADDING = 0.1f;

    private MainMenuButton buttonOne;
    private MainMenuButton buttonTwo;
    private Paint labelPaint;
    private Paint scorePaint;
    private boolean gameOverMode;
    private String levelScoreLabel;
    private String myHitsLabel;
    private String lifeLeftLabel;
    private String topLabel;

    private String totalScoreValue;
    private String levelScoreValue;
    private String myHitsValue;
    private String lifeLeftValue;

    /**
     * The same colour as the title colour passed to super; draw uses it to reset value text after
     * the rows tinted by life left.
     */
    private int backupColor;
    /**
     * Transparent until one of the show methods sets it, so the top label draws invisibly before
     * that.
     */
    private int topColor;

    /**
     * The top label and the life-left and level-score values are drawn in GREEN_COLOR or
     * RED_COLOR, depending on the outcome.
     */
    private static final int GREEN_COLOR = Color.parseColor("#007A0E");
    private static final int RED_COLOR = Color.parseColor("#B30205");

    private Typeface mainTypeface;
    private Typeface secondaryTypeface;

    /**
     * Limits the typed high-score name to 15 characters.
     */
    private InputFilter[] inputboxFilterArray;

    /**
     * The single builder is reused for every high score; showHighscoreAlert sets a new title and
     * view on it before each show.
     */
    private AlertDialog.Builder alert;
    /**
     * Non-null only in game-over mode when the score ranks. draw uses it to choose the name and
     * the green colour.
     */
    private HighScore newHighScore;
    private EditText nameEditText;

    public LevelBoardMenu(DrawablePanel parent) {
        super(parent, "", BitmapFactory.decodeResource(parent.getResources(),
                R.drawable.menu_sub_background), Typeface.createFromAsset(parent.getContext()
                .getAssets(), "fonts/CooperBlackStd.otf"), "#732A00");

        backupColor = Color.parseColor("#732A00");
        topColor = Color.TRANSPARENT;
        newHighScore = null;

        mainTypeface = Typeface.createFromAsset(parent.getContext().getAssets(),
                "fonts/CooperBlackStd.otf");
        secondaryTypeface = Typeface.createFromAsset(parent.getContext().getAssets(),
                "fonts/Sansation_Bold.ttf");

        topLabel = "";
        levelScoreLabel = "";
        myHitsLabel = "";
        lifeLeftLabel = "";
        totalScoreValue = "";
        levelScoreValue = "";
        myHitsValue = "";
        lifeLeftValue = "";

        paint.setTypeface(mainTypeface);
        paint.setTextAlign(Paint.Align.CENTER);

        // Both copies start from paint after its typeface and alignment are set, then take the
        // secondary typeface and their own alignment: labels on the left, values on the right.
        labelPaint = new Paint(paint);
        labelPaint.setTypeface(secondaryTypeface);
        labelPaint.setTextAlign(Paint.Align.LEFT);

        scorePaint = new Paint(paint);
        scorePaint.setTypeface(secondaryTypeface);
        scorePaint.setTextAlign(Paint.Align.RIGHT);

        buttonOne = new MainMenuButton(parent, "",
                BitmapFactory.decodeResource(parent.getResources(),
                        R.drawable.menu_alternative_button),
                BitmapFactory.decodeResource(parent.getResources(),
                        R.drawable.menu_alternative_button_highlight), "#FFFFFF", mainTypeface,
                null);

        buttonTwo = new MainMenuButton(parent, "",
                BitmapFactory.decodeResource(parent.getResources(),
                        R.drawable.menu_alternative_button),
                BitmapFactory.decodeResource(parent.getResources(),
                        R.drawable.menu_alternative_button_highlight), "#FFFFFF", mainTypeface,
                null);

        // Centred on the screen at 80% width and 70% height; showGameOver shrinks the height to
        // 0.5, and setupBasicInfo restores 0.7.
        setPos(0.5f, 0.5f);
        this.setAnchor(0.5f, 0.5f);
        setWidth(0.8f);
        setHeight(0.7f);

        alert = new AlertDialog.Builder(parent.getContext());

        alert.setMessage("Insert your name:");

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The name is read from the EditText set up in showHighscoreAlert, wherever the
                // focus is.
                String name = nameEditText.getText().toString();

                // A blank name leaves newHighScore as the "<Player>" placeholder made in
                // showGameOver, so that placeholder name is what gets stored. The blank name is
                // still saved as the last name used.
                if (name != null && !(name.trim().equals(""))) {
                    // Long.parseLong throws NumberFormatException unless totalScoreValue is a
                    // decimal integer.
                    newHighScore = new HighScore(Long.parseLong(totalScoreValue), name);
                }

                StorageManager storageManager = StorageManager.getInstance();

                GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
                // Reports the score as custom variable slot 1 to analytics before the score is
                // stored.
                tracker.setCustomVar(1, "High Score", newHighScore.getScore().toString(), 1);
                storageManager.insertHighScore(newHighScore);
                storageManager.getStorage().setLastNameUsed(name);
                // Persists the list after the insert and the last-name change, so both survive a
                // restart.
                storageManager.saveData();
            }
        });

        inputboxFilterArray = new InputFilter[1];
        inputboxFilterArray[0] = new InputFilter.LengthFilter(15);

    }

    public void init() {
        buttonOne.setAnchor(0.5f, 0.5f);
        // Both buttons are sized before either is placed, because buttonTwo's x position depends
        // on buttonOne's width, and buttonOne's x position depends on buttonTwo's width.
        buttonOne.setHeightPx((int) (this.getHeightPx() * 0.215f), true);

        buttonTwo.setAnchor(0.5f, 0.5f);
        buttonTwo.setHeightPx((int) (this.getHeightPx() * 0.215f), true);

        // With equal widths w, the button centres sit 0.6w left and right of the menu centre,
        // leaving a gap of 0.2w. Example: with w 200 and the menu at x 500, the centres are at 380
        // and 620, and the inner edges are at 480 and 520.
        buttonOne.setXPosPx((int) (this.getXPosPx() - (buttonTwo.getWidthPx() * 0.6f)));

        buttonTwo.setXPosPx((int) (this.getXPosPx() + (buttonOne.getWidthPx() * 0.6f)));

        changeContentsPosition();

        // The board starts hidden until one of the show methods runs.
        hide(true);
    }

    @Override
    public void recycleGraphics() {
        super.recycleGraphics();
        buttonOne.recycleGraphics();
        buttonTwo.recycleGraphics();
    }

    /**
     * Blocks the plain show because the board needs its text and callbacks filled first; it only
     * logs and leaves the board as it was.
     */
    public void show() {
        Logger.Error("This method cannot be called in this class!");
    }

    public void hide() {
        super.hide();

        // Each hide, whatever the mode, puts the ads frame back to showing ads.
        changeTapForTapToAds();
    }

    public void showGameOver(
            String totalScore,
            ButtonBehaviorsCallback buttonOneCallback,
            ButtonBehaviorsCallback buttonTwoCallback) {

        gameOverMode = true;
        totalScoreValue = totalScore;
        topLabel = "Game Over!";
        topColor = RED_COLOR;
        setButtonOneBehaviorsCallback(buttonOneCallback);
        setButtonTwoBehaviorsCallback(buttonTwoCallback);
        // The game-over layout has no stat rows, so the board is shorter.
        setHeight(0.5f);
        buttonOne.setLabel("Main Menu");
        buttonTwo.setLabel("Highscores");

        // totalScore must be a decimal integer string, or Long.valueOf throws
        // NumberFormatException.
        long score = Long.valueOf(totalScore);
        int position = StorageManager.getInstance().getScorePosition(score);

        // A position of -1 is treated as no place on the list, and a zero or negative score never
        // asks for a name.
        if ((position != -1) && (score > 0)) {
            // The placeholder lets draw show a name in green while the dialog is open or if it is
            // dismissed; the Ok handler replaces it when a non-blank name is typed.
            newHighScore = new HighScore(Long.parseLong(totalScore), "<Player>");
            showHighscoreAlert(position);
        } else {
            newHighScore = null;
        }

        super.show();
    }

    private void changeTapForTapToAds() {
        // AdsFrameView is changed through runOnUiThread because view changes must run on the
        // activity's UI thread.
        parent.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AdsFrameView.getInstance().changeToAds();
            }
        });
    }

    private void showHighscoreAlert(final int position) {

        parent.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Ranks 1, 2 and 3 get "st", "nd" and "rd"; every other rank gets "th", so rank 4
                // shows as "4th".
                String ordinalSuffix = "th";
                if (position == 1) {
                    ordinalSuffix = "st";
                } else if (position == 2) {
                    ordinalSuffix = "nd";
                } else if (position == 3) {
                    ordinalSuffix = "rd";
                }

                // A fresh EditText is built on each call because a view can have only one parent,
                // and the reused builder takes the new one as its content.
                nameEditText = new EditText(parent.getContext());
                nameEditText.setFilters(inputboxFilterArray);

                // Pre-fills the field with the last name that was saved.
                nameEditText.setText(StorageManager.getInstance().getStorage().getLastNameUsed());

                alert.setTitle("New High Score (" + position + ordinalSuffix + ")");

                alert.setView(nameEditText);

                alert.show();
            }
        });
    }

    public void showWon(
            String lifeLeft,
            String myHits,
            String levelScore,
            String totalScore,
            ButtonBehaviorsCallback buttonOneCallback,
            ButtonBehaviorsCallback buttonTwoCallback) {
        gameOverMode = false;
        topLabel = "You Won!";
        topColor = GREEN_COLOR;
        setupBasicInfo(lifeLeft, myHits, levelScore, totalScore, buttonOneCallback, buttonTwoCallback);
        buttonOne.setLabel("Retry");
        buttonTwo.setLabel("Next Level");
        super.show();
    }

    public void showLost(
            String lifeLeft,
            String myHits,
            String levelScore,
            String totalScore,
            int retries,
            ButtonBehaviorsCallback buttonOneCallback,
            ButtonBehaviorsCallback buttonTwoCallback) {
        gameOverMode = false;
        topLabel = "You Lost!";
        topColor = RED_COLOR;
        setupBasicInfo(lifeLeft, myHits, levelScore, totalScore, buttonOneCallback, buttonTwoCallback);
        buttonOne.setLabel("End Game");
        // The retry count appears in the second button's label.
        buttonTwo.setLabel("Retry (" + retries + ")");
        super.show();
    }

    private void setupBasicInfo(
            String lifeLeft,
            String myHits,
            String levelScore,
            String totalScore,
            ButtonBehaviorsCallback buttonOneCallback,
            ButtonBehaviorsCallback buttonTwoCallback) {
        // Restores the full height that showGameOver may have reduced. It also clears newHighScore
        // so the stat layout never shows an earlier game-over name.
        setHeight(0.7f);
        newHighScore = null;

        setButtonOneBehaviorsCallback(buttonOneCallback);
        setButtonTwoBehaviorsCallback(buttonTwoCallback);

        lifeLeftLabel = "Life Left:";
        myHitsLabel = "Your Hits:";
        levelScoreLabel = "Level Score:";

        lifeLeftValue = lifeLeft;
        myHitsValue = myHits;
        levelScoreValue = levelScore;
        totalScoreValue = totalScore;
    }

    @Override
    void changeContentsPosition() {
        // The same bottom alignment as the high-scores menu, with 10% padding; both buttons share
        // one y, so their bottoms sit 10% of the menu height above its bottom edge.
        int yPos = (int) (
                this.getYPosPx() +
                        (this.getHeightPx() * (0.5 - MENU_BOTTOM_PADDING)) -
                        (this.buttonOne.getHeightPx() * 0.5));
        this.buttonOne.setYPosPx(yPos);
        this.buttonTwo.setYPosPx(yPos);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (isVisible) {
            buttonOne.draw(canvas);
            buttonTwo.draw(canvas);

            // The top label is 15% of the menu height.
            paint.setTextSize(getHeightPx() * 0.15f);
            paint.setColor(topColor);

            // Baseline of the top label: the menu top edge plus 1.5 label top paddings, plus 0.45
            // of the text size, which roughly centres the glyphs on that point.
            int startPos = (int) (
                    super.getYPosPx() -
                            (super.getHeightPx() * 0.5f) +
                            (1.5 * super.getHeightPx() * getLabelTopPadding()) + (paint.getTextSize() * 0.45f));

            // endPos is the top edge of the buttons, so every row is laid out between the title
            // and the buttons.
            int endPos = (int) (
                    buttonOne.getYPosPx() -
                            (buttonOne.getHeightPx() * 0.5));

            // Values are right-aligned 11% of the width in from the right edge, and labels are
            // left-aligned 13% in from the left edge.
            int xRight = (int) (
                    super.getXPosPx() +
                            (super.getWidthPx() * 0.5f) -
                            (super.getWidthPx() * 0.11));

            int xLeft = (int) (
                    super.getXPosPx() -
                            (super.getWidthPx() * 0.5f) +
                            (super.getWidthPx() * 0.13));

            int currentPos = startPos;

            // The row text is one seventh of the gap, using integer division. Example: a gap of
            // 420 gives 60 px text, and the rows step by 420 / 6 = 70.
            scorePaint.setTextSize((endPos - startPos) / 7);
            labelPaint.setTextSize((endPos - startPos) / 7);
            canvas.drawText(topLabel, this.getXPosPx(), startPos, paint);

            if (!gameOverMode) {
                // The first stat row sits one label top padding below the title baseline.
                currentPos += super.getHeightPx() * getLabelTopPadding();

                // Life left and level score are green when life left is above zero and red
                // otherwise; lifeLeftValue must parse as a long.
                scorePaint.setColor(Long.parseLong(lifeLeftValue) > 0 ? GREEN_COLOR : RED_COLOR);
                canvas.drawText(lifeLeftLabel,
                        xLeft,
                        currentPos,
                        labelPaint);
                canvas.drawText(lifeLeftValue,
                        xRight,
                        currentPos,
                        scorePaint);
                currentPos += (endPos - startPos) / 6;

                scorePaint.setColor(backupColor);
                canvas.drawText(myHitsLabel,
                        xLeft,
                        currentPos,
                        labelPaint);
                canvas.drawText(myHitsValue,
                        xRight,
                        currentPos,
                        scorePaint);
                currentPos += (endPos - startPos) / 6;

                scorePaint.setColor(Long.parseLong(lifeLeftValue) > 0 ? GREEN_COLOR : RED_COLOR);
                canvas.drawText(levelScoreLabel,
                        xLeft,
                        currentPos,
                        labelPaint);
                canvas.drawText(levelScoreValue,
                        xRight,
                        currentPos,
                        scorePaint);

                // The total score fills half of what is left between the last row and the buttons.
                // It is centred in that space by the same 0.45 baseline offset.
                paint.setTextSize((endPos - currentPos) * 0.5f);
                paint.setColor(backupColor);
                canvas.drawText(totalScoreValue,
                        this.getXPosPx(),
                        currentPos +
                                ((endPos - currentPos) * 0.5f) +
                                ((paint.getTextSize() * 0.45f)),
                        paint);
            } else {
                // In this branch currentPos is still startPos, so the score and name are centred
                // in the whole space below the title.
                String userText = "(No High Score)";
                scorePaint.setColor((RED_COLOR));
                labelPaint.setColor(RED_COLOR);
                if (newHighScore != null) {
                    userText = newHighScore.getName();
                    scorePaint.setColor((GREEN_COLOR));
                    labelPaint.setColor(GREEN_COLOR);
                }

                // The name is drawn using scorePaint's size; both paints get the same size on the
                // line below, so the two texts share one baseline.
                scorePaint.setTextSize((endPos - currentPos) * 0.3f);
                labelPaint.setTextSize((endPos - currentPos) * 0.3f);
                canvas.drawText(totalScoreValue,
                        xRight,
                        currentPos +
                                ((endPos - currentPos) * 0.5f) +
                                ((scorePaint.getTextSize() * 0.45f)),
                        scorePaint);
                canvas.drawText(userText,
                        xLeft,
                        currentPos +
                                ((endPos - currentPos) * 0.5f) +
                                ((scorePaint.getTextSize() * 0.45f)),
                        labelPaint);
            }
        }
    }

    public ButtonBehaviorsCallback getButtonOneBehaviorsCallback() {
        return buttonOne.getButtonBehaviorsCallback();
    }


    public void setButtonOneBehaviorsCallback(ButtonBehaviorsCallback value) {
        buttonOne.setButtonBehaviorsCallback(value);
    }


    public ButtonBehaviorsCallback getButtonTwoBehaviorsCallback() {
        return buttonTwo.getButtonBehaviorsCallback();
    }


    public void setButtonTwoBehaviorsCallback(ButtonBehaviorsCallback value) {
        buttonTwo.setButtonBehaviorsCallback(value);
    }


    @Override
    public void handleCollision(MotionEvent e) {
        super.handleCollision(e);

        // Touches reach the buttons only while the board is visible.
        if (isVisible) {
            buttonOne.handleCollision(e);
            buttonTwo.handleCollision(e);
        }
    }


    @Override
    public void update(float dt) {
        super.update(dt);

        buttonOne.update(dt);
        buttonTwo.update(dt);
    }

    @Override
    void changeContentsVisibility(boolean isVisible) {
        buttonOne.isVisible(isVisible);
        buttonTwo.isVisible(isVisible);
    }

}
