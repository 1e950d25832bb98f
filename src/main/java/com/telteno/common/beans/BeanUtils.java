package com.telteno.common.beans;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.reflect.MethodUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>Collection of miscellaneous methods that are generally useful for beans</p>
 * 
 * 
 */
public abstract class BeanUtils
{
  /**
   * <p>Check for the existence in an object of the given property</p>
   * 
   * 
   * @param object the object to check
   * @param property the property to check the existence of
   * 
   * @return whether or not the given property exists on the given object
   */
  public static boolean hasProperty(Object object, String property)
  {
    AssertUtils.checkParamIsNotNull(object, "object must not be null");
    // The name is capitalized so "name" is looked up as "getName" or "isName". A null property
    // throws NullPointerException in capitalizePropertyName.
    property = capitalizePropertyName(property);
    // A missing getter is signalled by IllegalArgumentException from findMethod and falls through
    // to the 'is' check.
    try
    {
      MethodUtils.findMethod(object.getClass(), "get" + property);
      return true;
    }
    catch(IllegalArgumentException iae)
    {
    }
    
    return hasBooleanMethod(object, property);
  }
  
  /**
   * <p>Helper method to check for 'is' methods, which for properties with
   * {@code boolean} values are used instead of 'get' methods</p>
   * 
   * @param object the object to be searched on
   * @param property the property to search for
   * 
   * @return whether or not the object has an 'is' property
   */
  private static boolean hasBooleanMethod(Object object, String property)
  {
    property = capitalizePropertyName(property);
    try
    {
      Method method = MethodUtils.findMethod(object.getClass(), "is" + property);
      // Only a primitive boolean return counts; an 'is' method returning Boolean or any other type
      // means the property is absent.
      return method.getReturnType().equals(boolean.class);
    }
    catch(IllegalArgumentException iae)
    {
    }
    return false;
  }
  
  /**
   * <p>Get the value of a property on an object</p>
   * 
   * @param object the object on which to search for the property
   * @param property the property to find
   * 
   * @return the value of the property on the speciifed object
   */
  public static Object getProperty(Object object, String property)
  {
    property = capitalizePropertyName(property);
    try
    {
      Method method = MethodUtils.findMethod(object.getClass(), "get" + property);
      method.setAccessible(true);
      return method.invoke(object);
    }
    catch(IllegalArgumentException iae)
    {
      // With no getter, the 'is' accessor is tried. The original lookup failure is kept as the
      // cause if that accessor is not boolean.
      return tryBooleanMethod(object, property, iae);
    }
    catch(IllegalAccessException iae)
    {
      throw new RuntimeException(iae);
    }
    catch(InvocationTargetException ite)
    {
      // Exceptions thrown by the getter reach the caller wrapped, as the cause of the
      // InvocationTargetException.
      throw new RuntimeException(ite);
    }
  }
  
  /**
   * The property is already capitalized by the caller. If no 'is' method exists, findMethod's
   * IllegalArgumentException propagates from here.
   */
  private static Object tryBooleanMethod(Object object, String property, Exception e) 
  {
    try
    {
      Method method = MethodUtils.findMethod(object.getClass(), "is" + property);
      if(!method.getReturnType().equals(boolean.class))
      {
        throw new RuntimeException(e);
      }
      method.setAccessible(true);
      return method.invoke(object);
    }
    catch (IllegalAccessException iae)
    {
      throw new RuntimeException(iae);
    }
    catch (InvocationTargetException ite)
    {
      throw new RuntimeException(ite);
    }
  }

  /**
   * <p>Capitalize the given property name, so that we can construct an appropriate get/set method
   * automatically</p>
   * 
   * @param property the property name to capitalise
   */
  public static String capitalizePropertyName(String property)
  {
    // Only the first character changes: "name" becomes "Name", while "" and "Name" are returned as
    // given.
    if (property.length() > 0 && Character.isLowerCase(property.charAt(0)))
    {
      property
         = Character.toUpperCase(property.charAt(0)) 
            + property.substring(1);
    }
    return property;
  }

  /**
   * <p>Set the value of a named property</p>
   * 
   * @param object the object containing the property
   * @param property the property name to set
   * @param value the value to assign to the property
   */
  public static void setProperty(Object object, String property, Object value)
  {
    property = capitalizePropertyName(property);
    try
    {
      // The value is passed to findMethod to choose the setter. Unlike getProperty, a lookup
      // failure is not caught here.
      Method method = MethodUtils.findMethod(object.getClass(), "set" + property, value);
      method.setAccessible(true);
      method.invoke(object, value);
    }
    catch(IllegalAccessException iae)
    {
      throw new RuntimeException(iae);
    }
    catch(InvocationTargetException ite)
    {
      throw new RuntimeException(ite);
    }
  }
}
