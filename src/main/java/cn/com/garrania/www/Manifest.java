/*
 * Holds a single permission name string under a nested permission class.
 */
package cn.com.garrania.www;

public final class Manifest {
  public static final class permission {
    public static final String www = "getui.permission.GetuiService.cn.com.garrania.www";
  }
}
