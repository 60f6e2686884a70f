package com.zenroro.club.sv.bean;

import java.io.Serializable;

public class Bubble implements Serializable {
}
