/*
 * Looks up resource IDs by name at runtime through Resources.getIdentifier, with one method per
 * resource type, all resolved against the context's package name. getIdentifier returns 0 when no
 * resource of that name and type exists. Two private helpers offer other routes: one strips a
 * ".gfan" package suffix, and the other reads the generated R class by reflection.
 */
package com.galnovio.sdk.util;

import android.content.Context;

import java.lang.reflect.Field;

public class BaseUtils {
    private static String packNameSuffix = ".gfan";
    
    /**
     * Example: "a.b.gfan" becomes "a.b"; a name without the suffix is returned unchanged.
     */
    private static String getPackName(Context context){
        String packName = context.getPackageName();
        if(packName.endsWith(packNameSuffix)){
            packName = packName.substring(0, packName.length() - packNameSuffix.length());
        }
        return packName;
    }
    /**
     * Returns 0 if the name is not found, so callers must check for 0. Uses the full package name
     * and does not strip the suffix.
     */
    public static int get_R_id(Context context, String R_id) {
        return  context.getResources().getIdentifier(R_id, "id", context.getPackageName());
    }

    public static int get_R_String(Context context, String R_String) {
        return  context.getResources().getIdentifier(R_String, "string",context.getPackageName());
    }
    

    public static int get_R_Drawable(Context context, String R_Drawable) {
        return  context.getResources().getIdentifier(R_Drawable, "drawable",context.getPackageName());
    }
    public static int get_R_Color(Context context, String R_Color) {
        return  context.getResources().getIdentifier(R_Color, "color",context.getPackageName());
    }
    public static int get_R_Layout(Context context, String R_Layout){
        return context.getResources().getIdentifier(R_Layout, "layout", context.getPackageName());
    }
    public static int get_R_Style(Context context, String R_Style){
        return context.getResources().getIdentifier(R_Style, "style", context.getPackageName());
    }
    public static int get_R_Dimen(Context context, String R_Dimen){
        return context.getResources().getIdentifier(R_Dimen, "dimen", context.getPackageName());
    }
    /**
     * Works like the other lookups; a missing attribute gives 0.
     */
    public static int get_R_Attr(Context context, String R_Attr){
        return context.getResources().getIdentifier(R_Attr, "attr", context.getPackageName());
    }
    
    
    
    /**
     * Loads "<package>.R", finds the nested class whose simple name equals className (such as
     * "layout"), and returns the static field named variableName. Returns null when the class,
     * nested class or field is missing.
     */
    private static Object getResourceId(Context context, String variableName, String className) {  
    	String uri = context.getPackageName() + ".R";
        try {  
            // Throws ClassNotFoundException when no R class exists under the package name; the
            // catch below turns that into null.
            Class<?> idClass = Class.forName(uri);  
            Class<?>[] childClasses = idClass.getClasses();  
            for (Class<?> clazz : childClasses) {  
                String simpleClassName = clazz.getSimpleName();  
                if (simpleClassName.equals(className)) {  
                    Field[] fields = clazz.getFields();  
                    for (Field field : fields) {  
                        String fieldName = field.getName();  
                        if (fieldName.equals(variableName)) {  
                            System.out.println(fieldName);  
                            // A null receiver is allowed here because R fields are static.
                            return field.get(null);  
                        }  
                    }  
                }  
            }  
            return null;  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return null;  
    }  
    
    
}
