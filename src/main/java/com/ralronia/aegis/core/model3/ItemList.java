/*
 * Holds a public raw ArrayList field, left null by the constructor.
 */
package com.ralronia.aegis.core.model3;

import java.util.ArrayList;

public class ItemList {

    public ArrayList items;

    public ItemList() {}
}
