/*
 * Stand-in for the cn.aigestudio DatePicker calendar library: picking mode of the month view.
 * NONE (the default) only shows the month; SINGLE lets one day be picked.
 */
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    SINGLE, NONE
}
