/*
 * Describes one instruction step by title, description and button text, with its display callbacks
 * grouped in InstructionsEvent.
 */
package com.priviro.services.model;

public class InstructionsModel {

	public String title, description, button;
	/**
	 * The constructor does not set position, so it stays 0 until assigned.
	 */
	public int position;
	
	public InstructionsEvent instructionsEvent;

	/**
	 * Three display hooks for a step; this class never calls them, so their order depends on the
	 * caller.
	 */
	public interface InstructionsEvent {
		public void onDisplay();
		public void beforeDisplay();
		public void afterDisplay();
	}
	
	public InstructionsModel(String title, String description, String button, InstructionsEvent instructionsEvent) {
		this.title = title;
		this.description = description;
		this.button = button;
		this.instructionsEvent = instructionsEvent;
	}
}
