package sapphire.inventoryandfaultreports;

/** Marks the classes that work on the inventory and fault reports; its users call none of its members. */
public interface InventoryAndFaultParameters
{
}
