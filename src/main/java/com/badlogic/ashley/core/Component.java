package com.badlogic.ashley.core;

/** 
 * The data part of your classical ECS model. A Component must not contain any logic, just data.
 */
public abstract class Component {

}
