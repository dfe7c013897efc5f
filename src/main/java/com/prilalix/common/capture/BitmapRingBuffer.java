/*
 * Fixed-size FIFO queue of bitmaps that keeps one slot empty so that head == tail means empty; a
 * capacity of n stores at most n - 1 items, so 10 gives 9.
 */
package com.prilalix.common.capture;

import android.graphics.Bitmap;

/**
* 用于snapshots管理的自定义RingBuffer（存入一个，全部取出）
*/
public class BitmapRingBuffer {
  int count;// 当前数量
  private Bitmap[] slots;// 存放元素
  private int head;// 首
  private int tail;// 尾

  public BitmapRingBuffer(int capacity) {
    //初始化
    slots = new Bitmap[capacity];
  }

  private int nextIndex(int index) {
    return (index + 1) % slots.length;
  }

  public int size() {
    return count;
  }

  /**
   * When the buffer is full the bitmap is dropped without notice, so callers pop first to make
   * room.
   */
  public void push(Bitmap bitmap) {
    if (!isFull()) {
      ++count;
      slots[tail] = bitmap;
      tail = nextIndex(tail);
    }
  }

  public Bitmap pop() {
    if (!isEmpty()) {
      Bitmap rlt = slots[head];
      --count;
      head = nextIndex(head);
      return rlt;
    } else {
      return null;
    }
  }

  public boolean isEmpty() {
    return head == tail;
  }

  public boolean isFull() {
    return nextIndex(tail) == head;
  }

  /**
   * Returns items oldest first, or null rather than an empty array when nothing is stored.
   */
  public Bitmap[] toArray() {
    if (!isEmpty()) {
      Bitmap[] rlt = new Bitmap[count];
      int index = 0;
      for (int i = head; i != tail; i = nextIndex(i), ++index) {
        rlt[index] = slots[i];
      }
      return rlt;
    } else {
      return null;
    }
  }
}
