/*
 * API type of the spoken-spelling evaluator library (not available), written for its stand-in:
 * what an evaluation listens for, a spelt word or a command word.
 */
package com.iflytek.elpmobile.engines.spell.model;

public enum EvalType {
	Spelling_Word,
	Command_Rec
}
