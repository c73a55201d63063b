package frames

// A decoded video frame.
class Frame
