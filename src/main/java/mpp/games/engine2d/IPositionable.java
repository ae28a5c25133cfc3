package mpp.games.engine2d;

/**
 * Comportement de base d'un element du moteur 2D.
 * Peut etre positionner et avoir une taille, avec en plus le controle sur de l'anchor.
 *
 */
public interface IPositionable
{
	float getXPos();
	void setXPos(float value);
	
	float getYPos();
	void setYPos(float value);
	
	float getWidth();
	void setWidth(float value);
	
	/**
	 * With keepAspectRatio, the other dimension is derived from the new one using the bitmap's
	 * original proportions.
	 */
	void setWidth(float value, boolean keepAspectRatio);
	
	float getHeight();
	void setHeight(float value);
	
	void setHeight(float value, boolean keepAspectRatio);
	
	/**
	 * Pixel variants hold the same state as the fraction variants; setting either replaces the
	 * other.
	 */
	int getXPosPx();
	void setXPosPx(int value);
	
	int getYPosPx();
	void setYPosPx(int value);
	
	/**
	 * Anchor fractions are relative to the object's own size, not to the screen.
	 */
	float getXAnchor();
	void setXAnchor(float value);
	
	float getYAnchor();
	void setYAnchor(float value);
	
	/**
	 * Allows to programatically change the sprite's position.
	 * 
	 * @param x Pourcentage de la largeur de la resolution de jeu en x (Range de 1 a 0).
	 * @param y Pourcentage de la hauteur de la resolution de jeu en y (Range de 1 a 0).
	 */
	void setPos(float x, float y);
	
	/**
	 * Allows to programatically perform a position translation
	 *  to position the object.
	 * 
	 * @param x Position en x sans mise a l'echelle.
	 * @param y Position en y sans mise a l'echelle.
	 */
	void setPosPx(int x, int y);
	
	/**
	 * Allows to programatically change the sprite's anchor.
	 * 
	 * @param x Pourcentage de la largeur de la resolution de jeu en x (Range de 1 a 0).
	 * @param y Pourcentage de la hauteur de la resolution de jeu en y (Range de 1 a 0).
	 */
	void setAnchor(float x, float y);
	
	/**
	 * Allows to programatically change the sprite's anchor.
	 * 
	 * @param x Position en x sans mise a l'echelle.
	 * @param y Position en y sans mise a l'echelle.
	 */
	void setAnchorPx(int x, int y);
	
	int getXAnchorPx();
	void setXAnchorPx(int value);
	
	int getYAnchorPx();
	void setYAnchorPx(int value);
	
	int getWidthPx();
	void setWidthPx(int value);
	
	/**
	 * Example: a 200x100 bitmap set to width 50 with keepAspectRatio gets height 25.
	 */
	void setWidthPx(int value, boolean keepAspectRatio);
	
	int getHeightPx();
	void setHeightPx(int value);
	
	void setHeightPx(int value, boolean keepAspectRatio);
	
	/**
	 * Angle in degrees, applied around the anchor point.
	 */
	float getAngle();
	void setAngle(float value);
	
	/**
	 * Calcul la distance en pixel entre 2 {@link IPositionable}s.
	 * 
	 * @param other {@link IPositionable} avec qui calculer la diference d'espace en pixel.
	 * 
	 * @return La distance entre les 2 {@link IPositionable}s.
	 */
	float getDistancePx(IPositionable other);
}
