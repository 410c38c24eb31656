/*
 * Creates a random addition problem: the constructor picks two operands from 1 to 8 and stores
 * their sum, which ranges from 2 to 16.
 */
package com.xm.gorilla.common;

public class SumMath {

    private int arg1; //1~8
    private int arg2; //1~8
    private int sum;

    public SumMath() {
        // Math.random() lies in [0,1), so times 8 plus 1 truncates to 1..8; for example 0.99 gives
        // 8.92, which casts to 8.
        arg1 = (int) (Math.random() * 8 + 1);
        arg2 = (int) (Math.random() * 8 + 1);
        this.sum = arg1 + arg2;
    }

    public int getArg1() {
        return arg1;
    }

    /**
     * The sum is fixed at construction; changing an operand leaves it unchanged unless setSum is
     * also called.
     */
    public void setArg1(int arg1) {
        this.arg1 = arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    @Override
    public String toString() {
        return "SumMath{" +
                "arg1=" + arg1 +
                ", arg2=" + arg2 +
                ", sum=" + sum +
                '}';
    }
}
