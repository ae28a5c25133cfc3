package mpp.games.engine2d;

import android.util.Log;

/**
 * Facilite l'usage de la classe Log.
 *
 */
public final class Logger
{
    /**
     * Classe statique.
     */
    private Logger() {}
    
    /**
     * Doit être mis à vrai pour activer l'écriture dans le log.
     */
    public static boolean IsDebuggable;
    
    /**
     * Affiche dans le log de l'application un message.
     * @param s Message a afficher.
     */
    public static void Write(String s)
    {
        // Every write is dropped unless IsDebuggable was set to true first; it defaults to false.
        if (Logger.IsDebuggable)
            Log.i("info", s);
    }
    
    /**
     * Affiche dans le log de l'application un message.
     * @param info
     * @param s Message a afficher.
     */
    public static void Write(String info, String s)
    {
    	// info is used as the Android log tag.
    	if (Logger.IsDebuggable)
            Log.i(info, s);
    }
    
    /**
     * Affiche dans le log de l'application une erreur.
     * @param s Message d'erreur a afficher.
     */
    public static void Error(String s)
    {
        // Errors are silenced just like info messages when IsDebuggable is false.
        if (Logger.IsDebuggable)
            Log.e("info", s);
    }
    
    /**
     * Affiche dans le log de l'application une erreur.
     * 
     * @param info Class from where the error is logged.
     * @param s Message d'erreur a afficher.
     */
    public static void Error(String info, String s)
    {
        // info is used as the Android log tag.
        if (Logger.IsDebuggable)
            Log.e(info, s);
    }
}
