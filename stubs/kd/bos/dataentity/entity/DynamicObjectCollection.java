package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * Stand-in for the platform's DynamicObjectCollection: a list of records.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
