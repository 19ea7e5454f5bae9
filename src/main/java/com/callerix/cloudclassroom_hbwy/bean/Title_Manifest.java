package com.callerix.cloudclassroom_hbwy.bean;

/**
 * 课程目录节点
 */
public class Title_Manifest {
}
