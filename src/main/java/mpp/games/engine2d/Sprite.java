package mpp.games.engine2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import mpp.games.hothands.storage.StorageManager;

/**
 * Un {@link Sprite} est la représentation d'un objet dans le jeu. Peu importe
 * sa nature, il se comporte de la même façon à l'écran. Pour dessiner le mini
 * jeu le plus simple et rapide possible, il n'est qu'à utiliser des
 * {@link Sprite}s.
 * 
 * Un {@link Sprite} peut il est collisionnable, déplaçable, scalable, rotateur
 * et superposable.
 */
public class Sprite implements IPositionable, ICollidable
{
  /**
   * Panel ou les sprites seront dessines.
   */
  protected DrawablePanel parent;

  /**
   * Matrice de transformation dans un espace 3x3 pour le calcul de rotation
   * autorisant la mise a l'echelle.
   */
  protected Matrix matrix;

  /**
   * Paint for the object alpha and the type of rendering.
   */
  private Paint paint;

  /**
   * Bitmap a dessiner.
   */
  protected Bitmap bitmap;

  /**
   * Position en X dans l'espace de dessin avant mise a l'echelle.
   */
  protected int xPosPx;

  /**
   * Position en Y dans l'espace de dessin avant mise a l'echelle.
   */
  protected int yPosPx;

  /**
   * Anchor en X dans l'espace de dessin avant mise a l'echelle.
   */
  protected int xAnchorPx;

  /**
   * Anchor en Y dans l'espace de dessin avant mise a l'echelle.
   */
  protected int yAnchorPx;

  /**
   * Width of the sprite in terms of pixels.
   */
  protected int widthPx;

  /**
   * Height of the sprite in terms of pixels.
   */
  protected int heightPx;

  /**
   * Angle du bitmap en degres.
   */
  protected float angle;

  /**
   * Facteur de mise a l'echelle axe des x
   */
  protected float flipX;

  /**
   * Facteur de mise a l'echelle axe des Y
   */
  protected float flipY;

  /**
   * Indique si le sprite est a l'ecran ou non.
   */
  protected boolean isVisible;

  /**
   * Bounds for the click detection.
   */
  protected RectF boundRect;

  /**
   * Indique si la matrix de transformation doit etre reconstruite.
   */
  protected boolean isDataInvalidated;
  
  /**
   * Indicates if the data for the current frame have been updated
   * to not call more than a single time when the update method is
   * called and that the draw method is only called using updated
   * values. 
   */
  private boolean isUpdated = false;

  /**
   * Constructeur avec un {@link Bitmap} deja charge en memoire.
   * 
   * @param parent
   *          Panel ou le sprite sera dessine.
   * @param bitmap
   *          Bitmap a dessiner.
   * @param forceHighQuality
   *          Defines if the use tool box has to be used to set gfx quality or
   *          if the quality is forced.
   */
  public Sprite(DrawablePanel parent, Bitmap bitmap, boolean forceHighQuality)
  {
    // Data starts invalidated so the first update builds the matrix and the click bounds.
    this.isVisible = true;
    this.isDataInvalidated = true;
    this.flipX = 1.0f;
    this.flipY = 1.0f;
    this.boundRect = new RectF();

    this.parent = parent;
    this.matrix = new Matrix();
    this.paint = new Paint();
    // Size starts at the bitmap's own pixel size, giving a scale of 1.
    this.widthPx = bitmap.getWidth();
    this.heightPx = bitmap.getHeight();
    this.setBitmap(bitmap);

    if (forceHighQuality)
    {
    	paint.setDither(true);
    	paint.setAntiAlias(true);
    	paint.setFilterBitmap(true);
    } else {
    	// Quality comes from stored settings; an unknown value leaves the Paint at defaults and
    	// only logs an error.
    	String gfxStr = StorageManager.getInstance().getStorage().getGfxQuality();
    	
    	if (gfxStr.equalsIgnoreCase("Low"))
    	{
    		paint.setDither(true);
        	paint.setAntiAlias(false);
        	paint.setFilterBitmap(false);
    	} else if (gfxStr.equalsIgnoreCase("Med"))
    	{
    		paint.setDither(true);
        	paint.setAntiAlias(true);
        	paint.setFilterBitmap(false);
    	} else if (gfxStr.equalsIgnoreCase("High"))
    	{
    		paint.setDither(true);
        	paint.setAntiAlias(true);
        	paint.setFilterBitmap(true);
    	} else {
    		Logger.Error("Unknown gfx setting!");
    	}
    }
  }

  /**
   * Constructeur avec un {@link Bitmap} deja charge en memoire, la qualite
   * graphique venant des preferences.
   * 
   * @param parent
   *          Panel ou le sprite sera dessine.
   * @param bitmap
   *          Bitmap a dessiner.
   */
  public Sprite(DrawablePanel parent, Bitmap bitmap)
  {
    this(parent, bitmap, false);
  }

  /**
   * Retourne la position en X dans l'espace de dessin avant mise a l'echelle.
   */
  @Override
  public float getXPos()
  {
    // Returns the position as a fraction of the panel width; example 240 px on a 480 px panel
    // gives 0.5.
    return (float)this.xPosPx / this.parent.getWidth();
  }

  /**
   * Set the sprite graphics position with a horizontal percentage value.
   * 
   * @param value
   *          Concept de pourcentage utilise : Range de 1 a 0.
   */
  @Override
  public void setXPos(float value)
  {
    // Rounded to whole pixels, so a fraction read back may differ slightly from the one set.
    this.xPosPx = Math.round(this.parent.getWidth() * value);
    this.isDataInvalidated = true;
  }

  /**
   * Return the position en Y dans l'espace de dessin avant mise a l'echelle.
   */
  @Override
  public float getYPos()
  {
    return (float)this.yPosPx / this.parent.getHeight();
  }

  /**
   * Set the sprite graphics position with a vertical percentage value.
   * 
   * @param value
   *          Concept de pourcentage utilise : Range de 1 a 0.
   */
  @Override
  public void setYPos(float value)
  {
    this.yPosPx = Math.round(this.parent.getHeight() * value);
    this.isDataInvalidated = true;
  }

  /**
   * Get the current sprite bitmap.
   */
  public Bitmap getBitmap()
  {
    return this.bitmap;
  }

  /**
   * Apply a new bitmap on the sprite.
   * 
   * @param value
   */
  public void setBitmap(Bitmap value)
  {
    this.bitmap = value;
    this.isDataInvalidated = true;
  }

  /**
   * Recycle the sprite graphics.
   */
  public void recycleGraphics()
  {
    isVisible(false);
    // The sprite is hidden first so draw skips it; a recycled bitmap cannot be drawn.
    this.bitmap.recycle();
  }

  /**
   * Get the horizontal anchor position before scaling.
   */
  @Override
  public float getXAnchor()
  {
    // Relative to widthPx; if the width changes later the fraction read back changes but the pixel
    // anchor does not.
    return (float)this.xAnchorPx / this.widthPx;
  }

  /**
   * Set the horizontal anchor position before scaling with a percentage value.
   * 
   * @param value
   *          Range de 0 a 1.
   */
  @Override
  public void setXAnchor(float value)
  {
    this.xAnchorPx = Math.round(this.widthPx * value);
    this.isDataInvalidated = true;
  }

  /**
   * Get the vertical anchor position before scaling.
   */
  @Override
  public float getYAnchor()
  {
    return (float)this.yAnchorPx / this.heightPx;
  }

  /**
   * Set the vertical anchor position before scaling with a percentage value.
   * 
   * @param value
   *          Range de 0 a 1.
   */
  @Override
  public void setYAnchor(float value)
  {
    this.yAnchorPx = Math.round(this.heightPx * value);
    this.isDataInvalidated = true;
  }

  /**
   * Get the scaled width.
   */
  @Override
  public float getWidth()
  {
    return (float)this.widthPx / this.parent.getWidth();
  }

  /**
   * Scala the sprite with a display width percentage value.
   * 
   * @param value
   *          Range de 1 a 0.
   */
  @Override
  public void setWidth(float value)
  {
    this.widthPx = Math.round(this.parent.getWidth() * value);
    this.isDataInvalidated = true;
  }

  /**
   * Scale the sprite with a display width percentage value.
   * 
   * @param value
   *          Range de 1 a 0.
   * @param keepAspectRatio
   *          Calje la hauteur sur la largeur precedemment mis a l'echelle apres
   *          l'avoir mise a jour.
   */
  @Override
  public void setWidth(float value, boolean keepAspectRatio)
  {
    this.widthPx = Math.round(this.parent.getWidth() * value);
    if (keepAspectRatio)
    {
      // Height uses the bitmap ratio, not the current sprite ratio; example bitmap 100x50 and
      // width 300 gives 150.
      setHeightPx(Math.round((float)this.bitmap.getHeight() / this.bitmap.getWidth() * this.widthPx));
    }
    this.isDataInvalidated = true;
  }

  /**
   * Get the scaled height.
   */
  @Override
  public float getHeight()
  {
    return (float)this.heightPx / this.parent.getHeight();
  }

  /**
   * Scala the sprite with a display height percentage value.
   * 
   * @param value
   *          Range de 1 a 0.
   */
  @Override
  public void setHeight(float value)
  {
    this.heightPx = Math.round(this.parent.getHeight() * value);
    this.isDataInvalidated = true;
  }

  /**
   * Scala the sprite with a display height percentage value.
   * 
   * @param value
   *          Range de 1 a 0.
   * @param keepAspectRatio
   *          Calje la largeur sur la hauteur precedemment mise a l'echelle apres
   *          l'avoir mise a jour.
   */
  @Override
  public void setHeight(float value, boolean keepAspectRatio)
  {
    this.heightPx = Math.round(this.parent.getHeight() * value);
    if (keepAspectRatio)
    {
      // Width follows from the new height and the bitmap's original proportions.
      setWidthPx(Math.round((float)this.bitmap.getWidth() / this.bitmap.getHeight() * this.heightPx));
    }
    this.isDataInvalidated = true;
  }

  /**
   * Get the horizontal graphics position before scaling.
   */
  @Override
  public int getXPosPx()
  {
    return this.xPosPx;
  }

  /**
   * Set the horizontal position before scaling.
   */
  @Override
  public void setXPosPx(int value)
  {
    this.xPosPx = value;
    this.isDataInvalidated = true;
  }

  /**
   * Return the vertical position before scaling.
   */
  @Override
  public int getYPosPx()
  {
    return this.yPosPx;
  }

  /**
   * Set the vertical position before scaling.
   */
  @Override
  public void setYPosPx(int value)
  {
    this.yPosPx = value;
    this.isDataInvalidated = true;
  }

  /**
   * Get the horizontal anchor position before scaling.
   */
  @Override
  public int getXAnchorPx()
  {
    return this.xAnchorPx;
  }

  /**
   * Set the horizontal anchor position before scaling.
   */
  @Override
  public void setXAnchorPx(int value)
  {
    this.xAnchorPx = value;
    this.isDataInvalidated = true;
  }

  /**
   * Get the vertical anchor position before scaling.
   */
  @Override
  public int getYAnchorPx()
  {
    return this.yAnchorPx;
  }

  /**
   * Set the vertical anchor position before scaling.
   */
  @Override
  public void setYAnchorPx(int value)
  {
    this.yAnchorPx = value;
    this.isDataInvalidated = true;
  }

  /**
   * Get the sprite on-screen visibility.
   */
  public boolean isVisible()
  {
    return this.isVisible;
  }

  /**
   * Set the sprite on-screen visibility.
   * 
   * @param value
   */
  public void isVisible(boolean value)
  {
    this.isVisible = value;
    this.isDataInvalidated = true;
  }

  /**
   * Calcul la distance en pixel entre 2 {@link IPositionable}s.
   * 
   * @param other
   *          {@link IPositionable} avec qui calculer la diference d'espace en
   *          pixel.
   * 
   * @return La distance entre les 2 {@link IPositionable}s.
   */
  @Override
  public float getDistancePx(IPositionable other)
  {
    int xDist = this.xPosPx - other.getXPosPx();
    int yDist = this.yPosPx - other.getYPosPx();

    // Distance between the top-left positions before anchors are applied, not between pivot
    // points.
    return (float)Math.sqrt(xDist * xDist + yDist * yDist);
  }

  /**
   * Get the sprite width.
   */
  @Override
  public int getWidthPx()
  {
    return this.widthPx;
  }

  /**
   * Set the sprite width.
   * 
   * @param value
   */
  @Override
  public void setWidthPx(int value)
  {
    this.widthPx = value;
    this.isDataInvalidated = true;
  }

  /**
   * Set the sprite width.
   * 
   * @param value
   * @param keepAspectRatio
   *          Calcul automatiquement la hauteur pour conserver l'aspect ratio de
   *          départ.
   */
  @Override
  public void setWidthPx(int value, boolean keepAspectRatio)
  {
    this.widthPx = value;
    if (keepAspectRatio)
    {
      setHeightPx(Math.round((float)this.bitmap.getHeight() / this.bitmap.getWidth() * this.widthPx));
    }
    this.isDataInvalidated = true;
  }

  /**
   * Get the sprite unscaled height.
   */
  @Override
  public int getHeightPx()
  {
    return this.heightPx;
  }

  /**
   * Apply the sprite height.
   * 
   * @param value
   */
  @Override
  public void setHeightPx(int value)
  {
    this.heightPx = value;
    this.isDataInvalidated = true;
  }

  /**
   * Apply the sprite height.
   * 
   * @param value
   * @param keepAspectRatio
   *          Calcul automatiquement la largeur pour conserver l'aspect ratio de
   *          départ.
   */
  @Override
  public void setHeightPx(int value, boolean keepAspectRatio)
  {
    this.heightPx = value;
    if (keepAspectRatio)
    {
      setWidthPx(Math.round((float)this.bitmap.getWidth() / this.bitmap.getHeight() * this.heightPx));
    }
    this.isDataInvalidated = true;
  }

  /**
   * Allows to programatically change the sprite's graphics position.
   * 
   * @param x
   *          Pourcentage de la largeur de la resolution de jeu en x (Range de 1
   *          a 0).
   * @param y
   *          Pourcentage de la hauteur de la resolution de jeu en y (Range de 1
   *          a 0).
   */
  @Override
  public void setPos(float x, float y)
  {
    this.xPosPx = Math.round(this.parent.getWidth() * x);
    this.yPosPx = Math.round(this.parent.getHeight() * y);
    this.isDataInvalidated = true;
  }

  /**
   * Allows to programatically perform a translation to position the object to a
   * specific location.
   * 
   * @param x
   *          Position en x sans mise a l'echelle.
   * @param y
   *          Position en y sans mise a l'echelle.
   */
  @Override
  public void setPosPx(int x, int y)
  {
    this.xPosPx = x;
    this.yPosPx = y;
    this.isDataInvalidated = true;
  }

  /**
   * Allows to programatically change the sprite's anchor position.
   * 
   * @param x
   *          Pourcentage de la largeur du sprite en x (Range de 1 a 0).
   * @param y
   *          Pourcentage de la hauteur du sprite en y (Range de 1 a 0).
   */
  @Override
  public void setAnchor(float x, float y)
  {
    this.xAnchorPx = Math.round(this.widthPx * x);
    this.yAnchorPx = Math.round(this.heightPx * y);
    this.isDataInvalidated = true;
  }

  /**
   * Allows to programatically change the sprite's anchor position.
   * 
   * @param x
   *          Position en x sans mise a l'echelle.
   * @param y
   *          Position en y sans mise a l'echelle.
   */
  @Override
  public void setAnchorPx(int x, int y)
  {
    this.xAnchorPx = x;
    this.yAnchorPx = y;
    this.isDataInvalidated = true;
  }

  /**
   * Return the rotation angle in degrees.
   */
  @Override
  public float getAngle()
  {
    return this.angle;
  }

  /**
   * Apply a rotation angle in degrees.
   * 
   * @param value
   */
  @Override
  public void setAngle(float value)
  {
    // Setting the same angle does not force a matrix rebuild.
    if (value != this.angle)
    {
      this.angle = value;
      this.isDataInvalidated = true;
    }
  }

  /**
   * Allows to position the sprite given the rotation pivot position.
   * 
   * @param value
   *          Absolute position.
   */
  public void setPivotPosPx(Point value)
  {
    // The matrix puts the anchor on the position, so the pivot is the position itself.
    this.xPosPx = value.x;
    this.yPosPx = value.y;
    this.isDataInvalidated = true;
  }

  /**
   * Allows to obtain the pivot point absolute position.
   */
  public Point getPivotPosPx()
  {
    return new Point(this.xPosPx, this.yPosPx);
  }

  /**
   * Return if the object is verticaly fliped.
   */
  public boolean isVerticallyFliped()
  {
    // Flip across the vertical axis is stored in flipX, the horizontal scale sign.
    return (this.flipX != 1.0f);
  }

  /**
   * Set the fliping state on an object. If the fliping state is modified, the
   * mirror is done on it's anchor.
   * 
   * @param value
   */
  public void isVerticallyFliped(boolean value)
  {
    this.flipX = (value ? -1.0f : 1.0f);
    this.isDataInvalidated = true;
  }

  /**
   * Indicates if the object is horizontally fliped.
   */
  public boolean isHorizontallyFliped()
  {
    // Flip across the horizontal axis is stored in flipY, the vertical scale sign.
    return (this.flipY != 1.0f);
  }

  /**
   * Set the fliping state on an object. If the fliping state is modified, the
   * mirror is done on it's anchor.
   * 
   * @param value
   */
  public void isHorizontallyFliped(boolean value)
  {
    this.flipY = (value ? -1.0f : 1.0f);
    this.isDataInvalidated = true;
  }

  /**
   * Methode de jeu pour la detection d'une collision.
   * 
   * @param x
   * @param y
   */
  @Override
  public boolean collisionPx(int x, int y)
  {
    // Assume that no optimization is needed here.
    return this.boundRect.contains(x, y);
  }

  /**
   * Methode de jeu pour la gestion d'une collision.
   * 
   * @param event
   */
  @Override
  public void handleCollision(MotionEvent event)
  {
    // Implemented from inheriting classes.
  }

  /**
   * Rebuilds the transform matrix if needed for the current frame. This method
   * assume that it is called once between 2 draw method calls.
   * 
   * @param elapsed
   *          Elapsed time between 2 frames.
   */
  public void update(float elapsed)
  {
	 // The matrix and click bounds are rebuilt only when a setter marked them stale.
	 if (this.isDataInvalidated)
	 {
		 this.isDataInvalidated = false;
		 // Update the matrix using values computed on the whole screen
		 createTransformMatrix();
	 }
	
	// Indicates that the frame has been updated
	// This is to avoid calling updates more than
	// a single time per frame and getting results
	// that differs from what is displayed.
	this.isUpdated = true;
  }

  /**
   * Render the sprite on a canvas for the current frame.
   * 
   * @param canvas
   */
  public void draw(Canvas canvas)
  {
    if (this.isVisible)
    {
    	// draw expects update once since the last draw; isUpdated is cleared after each draw of a
    	// visible sprite.
    	if (!isUpdated)
    	{
    		Logger.Error("Sprite draw without update!");
    	}
    	
      canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
      isUpdated = false;
    }
  }

  /**
   * Creation de la matrice de transformee. La matrice est creer de maniere a
   * dependre de la mise a l'echelle du canvas.
   */
  protected void createTransformMatrix()
  {
    // Order matters: move the anchor to the origin, scale and flip about it, rotate about it, then
    // move to position.
    this.matrix.reset();
    this.matrix.setTranslate(-this.xAnchorPx, -this.yAnchorPx);
    // Scale maps bitmap pixels to the target size; example bitmap 64 px wide with widthPx 128
    // gives 2, or -2 if flipped.
    this.matrix.postScale(this.widthPx / (float)this.bitmap.getWidth() * this.flipX, this.heightPx / (float)this.bitmap.getHeight() * this.flipY);
    this.matrix.postRotate(this.angle);
    this.matrix.postTranslate(this.xPosPx, this.yPosPx);

    // Update the bounds if the sprite is to be clicked on
    this.boundRect.top = 0.0f;
    this.boundRect.left = 0.0f;
    this.boundRect.right = this.bitmap.getWidth();
    this.boundRect.bottom = this.bitmap.getHeight();
    this.matrix.mapRect(this.boundRect);
  }

  /**
   * Alpha from 0 (transparent) to 255 (opaque) on the shared Paint affects every draw of this
   * sprite.
   */
  protected void setAlpha(int value)
  {
    this.paint.setAlpha(value);
  }

  protected int getAlpha()
  {
    return this.paint.getAlpha();
  }
}
