/*
 * Mutable holder of three public string fields, each initialized empty, not null.
 */
package eltalia;

public class Products {
    public String name="";
    public String version="";
    public String date="";
}
